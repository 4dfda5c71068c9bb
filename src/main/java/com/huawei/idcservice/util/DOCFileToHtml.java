/*
 * Converts a legacy Word .doc file into an HTML file and writes each embedded picture to its own
 * .jpg file, which the HTML references through img tags. The constructor only stores the width
 * cap, the source path and the output directory. convert() runs loadDocument, makeHtmlFile and
 * writeHtml in that order. writeHtml, writeParagraph and writePicture share the open outputStream,
 * the document range, the table iterator and the running pictureIndex. Errors are logged and
 * swallowed, so convert returns "" when the document cannot be parsed and otherwise returns
 * htmlPath, which stays null if external storage is not mounted.
 */
package com.huawei.idcservice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableIterator;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class DOCFileToHtml {

    /**
     * Canonical path of the output HTML file; set by makeHtmlFile and returned by convert.
     */
    private String htmlPath;

    private String docPath;

    private String outputDir;

    /**
     * Range covering the whole document, set by loadDocument; writeHtml indexes paragraphs through
     * it.
     */
    private Range range = null;

    /**
     * Assigned in writeHtml from htmlPath before the output stream is opened.
     */
    private File htmlFile;

    private FileOutputStream outputStream; // 写文件输出流

    private HWPFDocument document = null;

    /**
     * Index into pictures of the next image to emit, and also the file name of the next extracted
     * image; it keeps advancing across all paragraphs and tables.
     */
    private int pictureIndex = 0;

    /**
     * Yields the document's tables in order; writeHtml consumes one table each time it meets a
     * paragraph that lies inside a table.
     */
    private TableIterator tableIterator;

    /**
     * Every picture in the document's picture table, in order; writeParagraph pairs the n-th
     * picture run with the n-th entry.
     */
    private List pictures;

    private int imageWidth; // 图片的宽

    private String picturePath; // 图片的路径

    /**
     * document对象的数据用输入文件流加载
     */
    private void loadDocument() {

        POIFSFileSystem fileSystem = null;

        FileInputStream fis = null;

        try {

            fis = new FileInputStream(docPath);

            fileSystem = new POIFSFileSystem(fis);

            document = new HWPFDocument(fileSystem);

        } catch (Exception e) {

            // On any parse failure, document stays null, and convert returns "" without touching
            // the other fields.
            Log.d("", e.getMessage());

        } finally {

            if (fis != null) {

                try {

                    fis.close();

                } catch (IOException e) {

                    Log.d("", e.getMessage());

                }

            }

            if (fileSystem != null) {

                try {

                    fileSystem.close();

                } catch (IOException e) {

                    Log.d("", e.getMessage());

                }

            }
        }
        // Without a document, range, pictures and tableIterator stay null.
        if (document == null) {
            return;
        }
        range = document.getRange();
        pictures = document.getPicturesTable().getAllPictures();
        tableIterator = new TableIterator(range);
    }

    /**
     * 根据.doc文件路径生成.html文件
     */
    private void makeHtmlFile() {

        // Nothing is created unless external storage is mounted, so htmlPath then stays null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            try {

                // Takes the base name between the last slash and the last dot, e.g.
                // "/sdcard/docs/report.doc" gives "report"; a path with no dot after its last
                // slash throws, and the exception is caught and logged, leaving htmlPath unset.
                String fileName = docPath.substring(docPath.lastIndexOf("/") + 1, docPath
                    .lastIndexOf("."));

                File file = new File(outputDir);

                if (!file.exists()) {

                    // mkdir creates only the last path level, so the parent of outputDir must
                    // already exist.
                    file.mkdir();

                }

                // This local shadows the field, and only its canonical path is kept; an existing
                // file of the same name is reused and overwritten by writeHtml.
                File htmlFile = new File(outputDir + File.separator + fileName + ".html");

                if (!htmlFile.exists()) {

                    htmlFile.createNewFile();

                }

                htmlPath = htmlFile.getCanonicalPath();

            } catch (Exception e) {

                Log.d("", e.getMessage());

            }

        }

    }

    /**
     * 生成图片文件
     */
    private void makePictureFile() {

        try {

            // Images go to a "xiao" folder under the application's external root, not to
            // outputDir, and are named after the current pictureIndex, e.g. index 3 gives "3.jpg".
            File rootFolder = MyApplication.getInstance().getExternalRootDir();

            String canonicalPath = rootFolder.getCanonicalPath();

            String rootSystemPath = canonicalPath + File.separator + "xiao";

            File rootDirectory = new File(rootSystemPath);

            if (!rootDirectory.exists()) {

                rootDirectory.mkdir();

            }

            File pictureFile = new File(rootSystemPath + File.separator + "" + pictureIndex + ".jpg");

            if (!pictureFile.exists()) {

                pictureFile.createNewFile();

            }

            // If an exception occurs above, picturePath keeps the value from the previous picture.
            picturePath = pictureFile.getCanonicalPath();

        } catch (Exception e) {

            Log.d("makePictureFile", e.getMessage());

        }

    }

    /**
     * 生成html文件
     */
    private void writeHtml() {

        try {

            htmlFile = new File(htmlPath);

            // Commons IO creates missing parent directories and truncates any existing content.
            outputStream = FileUtils.openOutputStream(htmlFile);

            outputStream
                .write("<html><meta http-equiv='Content-Type' content='text/html; charset=utf-8'><body>".getBytes("UTF-8"));

            int paragraphCount = range.numParagraphs();

            for (int p = 0; p < paragraphCount; p++) {

                Paragraph paragraph = range.getParagraph(p);

                // The first table paragraph met renders the whole next table; p is then moved past
                // all of that table's paragraphs.
                if (paragraph.isInTable()) {

                    // Once the iterator is exhausted, any further table paragraph produces no
                    // output at all.
                    if (tableIterator.hasNext()) {

                        Table table = tableIterator.next();

                        outputStream.write("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\">"
                            .getBytes("UTF-8"));

                        int rowCount = table.numRows();

                        for (int row = 0; row < rowCount; row++) {

                            outputStream.write("<tr>".getBytes("UTF-8"));

                            TableRow table_row = table.getRow(row);

                            int cells = table_row.numCells();

                            // Despite its name, this is the row's paragraph count, which includes
                            // paragraphs outside any cell.
                            int rows = table_row.numParagraphs();

                            int tableCellNum = 0;

                            for (int col = 0; col < cells; col++) {

                                outputStream.write("<td>".getBytes("UTF-8"));

                                Range range_col = table_row.getCell(col);

                                // pg is the end index of this cell's paragraphs, and the inner
                                // loop advances the shared p up to it; e.g. at p=10, cells with 2
                                // and 1 paragraphs cover 10-11 and 12, leaving p=13 and
                                // tableCellNum=3.
                                int pg = p + range_col.numParagraphs();

                                tableCellNum += range_col.numParagraphs();

                                for (; p < pg; p++) {

                                    Paragraph paragraph2 = range.getParagraph(p);

                                    outputStream.write("<p>".getBytes("UTF-8"));

                                    writeParagraph(paragraph2);

                                    outputStream.write("</p>".getBytes("UTF-8"));

                                }

                                outputStream.write("</td>".getBytes("UTF-8"));

                            }

                            // 跳过该行中不属于任何单元格的段落
                            int rowEnd = p + rows;

                            // Runs rows - tableCellNum times and advances p once per run; e.g.
                            // with p=13, rows=4 and tableCellNum=3, rowEnd is 17 and i goes from
                            // 16 to 17, so p ends at 14, past the row's end marker.
                            for (int i = p + tableCellNum; i < rowEnd; i++) {

                                range.getParagraph(i);

                                p++;

                            }

                            outputStream.write("</tr>".getBytes("UTF-8"));

                        }

                        outputStream.write("</table>".getBytes("UTF-8"));

                        // p already points past the table; the outer loop's p++ advances it again.
                        p--;

                    }

                } else {

                    outputStream.write("<p>".getBytes("UTF-8"));

                    writeParagraph(paragraph);

                    outputStream.write("</p>".getBytes("UTF-8"));

                }

            }

            outputStream.write("</body></html>".getBytes("UTF-8"));

            outputStream.close();

        } catch (Exception e) {

            Log.d("", e.getMessage());

        }

    }

    /**
     * 将图片写入到.html文件中
     */
    private void writePicture() {

        // The caller checks that pictureIndex < pictures.size() before calling.
        Picture picture = (Picture) pictures.get(pictureIndex);

        byte[] imageContent = picture.getContent();

        // The bitmap is decoded only to read its width; if Android cannot decode the bytes, the
        // width counts as 0 and no width attribute is written.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);

        // makePictureFile names the file after the current index, so the increment must come after
        // it.
        makePictureFile();

        pictureIndex++;

        FileOutputStream fos = null;
        File pictureFile = new File(picturePath);

        try {

            fos = new FileOutputStream(pictureFile);

            // The raw picture bytes are written unchanged, whatever their format, under the .jpg
            // name.
            fos.write(imageContent);

        } catch (Exception e) {

            Log.d("", e.getMessage());

        } finally {

            try {

                if (fos != null) {

                    fos.close();

                }

            } catch (IOException e) {

                Log.d("", e.getMessage());

            }

        }

        // src is an absolute filesystem path, not a path relative to the HTML file.
        String tempImgPath = "<img src=\"" + picturePath + "\"";

        String finalImgPath = tempImgPath;

        int bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;

        // 对图片的宽度进行设置，如果图片的实际宽度大于我们设置的imageWidth，则按imageWidth的值显示
        if (bitmapWidth > imageWidth) {

            // E.g. imageWidth 600 and a 1024-pixel bitmap give width="600"; a 400-pixel bitmap
            // gets no width attribute.
            finalImgPath += " width=\"" + imageWidth + "\"";

        }

        finalImgPath += ">";

        try {

            outputStream.write(finalImgPath.getBytes("UTF-8"));

        } catch (Exception e) {

            Log.d("", e.getMessage());

        }

    }

    /**
     * Stores the settings only; all work happens in convert.
     */
    public DOCFileToHtml(int IMAGEWIDTH, String docPath, String outputDir) {

        imageWidth = IMAGEWIDTH;

        this.docPath = docPath;

        this.outputDir = outputDir;
    }

    /**
     * Returns "" if parsing fails; otherwise returns htmlPath, which is null when the HTML file
     * could not be set up.
     */
    public String convert() {

        loadDocument();

        if (document == null) {
            return "";
        }

        makeHtmlFile();

        writeHtml();

        return htmlPath;

    }

    /**
     * 通过对每个段落下的每个CharacterRun进行判断，记录是图片还是文字（图片和文字是分开的）， 如果是文字，判断它的字体大小和颜色以及格式， 最后将这些信息写入到html文件中
     *
     * @param paragraph
     */
    private void writeParagraph(Paragraph paragraph) {

        int pn = paragraph.numCharacterRuns();

        for (int j = 0; j < pn; j++) {

            CharacterRun run = paragraph.getCharacterRun(j);

            if (run == null) {

                continue;

            }
            // 判断是否包含图片
            if ((run.getPicOffset() == 0 || run.getPicOffset() >= 1000)) {

                // Picture runs consume pictures in order; once the list is exhausted, such runs
                // are skipped and write nothing.
                if (pictureIndex < pictures.size()) {

                    writePicture();

                }

                continue;

            }
            // 如果是文字，写入html文件

            try {

                String text = run.text();
                // A paragraph with a single run of at least 2 characters is written HTML-escaped
                // with no font, bold or italic tags.
                if (text.length() >= 2 && pn < 2) {

                    outputStream.write(TextUtils.htmlEncode(text).getBytes("UTF-8"));

                } else {

                    // getFontSize returns half-points; convert to points.
                    int size = run.getFontSize() / 2;
                    int color = run.getColor();
                    // E.g. getFontSize 24 half-points gives 12 points, which maps to size level 3.
                    String fontTag = "<font size=\"" + getFontSizeLevel(size) + "\">";
                    String colorTag = "<font color=\"" + getFontColor(color) + "\">";

                    outputStream.write(fontTag.getBytes("UTF-8"));
                    outputStream.write(colorTag.getBytes("UTF-8"));

                    if (run.isBold()) {

                        outputStream.write("<b>".getBytes("UTF-8"));

                    }

                    if (run.isItalic()) {

                        outputStream.write("<i>".getBytes("UTF-8"));

                    }

                    outputStream.write(TextUtils.htmlEncode(text).getBytes("UTF-8"));

                    if (run.isBold()) {

                        outputStream.write("</b>".getBytes("UTF-8"));

                    }

                    if (run.isItalic()) {

                        outputStream.write("</i>".getBytes("UTF-8"));

                    }
                    // Two closing tags match the size font tag and the color font tag opened
                    // above.
                    outputStream.write("</font>".getBytes("UTF-8"));
                    outputStream.write("</font>".getBytes("UTF-8"));

                }

            } catch (Exception e) {

                Log.d("", e.getMessage());

            }

        }

    }

    /**
     * 根据doc中的颜色编号返回对应的html颜色值
     *
     * @param typeid
     *            doc颜色编号
     * @return html颜色值
     */
    private String getFontColor(int typeid) {

        // Maps Word colour indices 1 to 16 to hex colours; any other value, including 0, falls to
        // black.
        switch (typeid) {

            case 1:

                return "#000000";

            case 2:

                return "#0000FF";

            case 3:
            case 4:

                return "#00FF00";

            case 5:
            case 6:
                return "#FF0000";

            case 7:

                return "#FFFF00";

            case 8:

                return "#FFFFFF";

            case 9:
                return "#CCCCCC";

            case 10:
            case 11:

                return "#00FF00";

            case 12:

                return "#080808";

            case 13:
            case 14:

                return "#FFFF00";

            case 15:

                return "#CCCCCC";

            case 16:

                return "#080808";

            default:

                return "#000000";

        }

    }

    /**
     * 把doc字体大小映射为html &lt;font&gt; 标签的size等级（1~7），无法匹配时返回3
     *
     * @param fontSize
     *            doc字体大小
     * @return html的字体大小
     */
    private int getFontSizeLevel(int fontSize) {

        // E.g. 10 points gives level 2 and 36 points gives level 6.
        if ((fontSize >= 1) && (fontSize <= 8)) {

            return 1;

        } else if ((fontSize >= 9) && (fontSize <= 11)) {

            return 2;

        } else if ((fontSize >= 12) && (fontSize <= 14)) {

            return 3;

        } else if ((fontSize >= 15) && (fontSize <= 19)) {

            return 4;

        } else if ((fontSize >= 20) && (fontSize <= 29)) {

            return 5;
        } else if ((fontSize >= 30) && (fontSize <= 39)) {

            return 6;
        } else if (fontSize >= 40) {

            return 7;
        }

        // Reached only for sizes below 1, such as the 0 that half of a 0 or 1 half-point value
        // produces.
        return 3;

    }

}
