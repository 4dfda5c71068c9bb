/*
 * Shows a local document named by the "filePath" extra in a WebView, choosing how by the text
 * after the last dot. A pdf opens in the bundled asset viewer page, with the path passed as its
 * file parameter. A doc is converted to an HTML file by DOCFileToHtml, and that file is loaded. A
 * docx shows a toast and closes the screen. The title is the file name without folder or
 * extension.
 */
package com.huawei.idcservice.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.DOCFileToHtml;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NpSpaceLoadingWordAndPdfActivity extends BaseActivity
{
    /**
     * Pixels subtracted from the screen width to get the width passed to the doc converter.
     */
    private static final int WEBVIEW_HOR_MARGIN = 10;
    
    private ImageView backButton;
    
    private WebView pdfWebView;
    
    /**
     * 标题
     */
    private TextView titleText;
    
    private RelativeLayout noDataLayout;
    
    private String filePath;
    
    /**
     * Screen width minus WEBVIEW_HOR_MARGIN, so 1080 gives 1070; it is set only for doc files.
     */
    private int displayWidth;
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_np_space_pdf_view;
    }
    
    @Override
    protected int getScreenViewId()
    {
        return R.id.activity_npSpace;
    }
    
    @Override
    protected void initViews()
    {
        backButton = (ImageView)findViewById(R.id.back_bt);
        titleText = (TextView)findViewById(R.id.head_tital_tv);
        pdfWebView = (WebView)findViewById(R.id.np_pdf_webView);
        noDataLayout = (RelativeLayout)findViewById(R.id.np_pdf_webView_no_data);
        
    }
    
    @Override
    protected void loadScreenData()
    {
        backButton.setOnClickListener(this);
    }
    
    @Override
    protected void initEvents()
    {
        filePath = getIntent().getStringExtra("filePath");
        // For "/x/y/report.pdf" the suffix is "pdf" and lastName is "report". A suffix other than
        // docx, pdf or doc only sets the title and loads nothing.
        String fileSuffix = filePath.substring(filePath.lastIndexOf(".") + 1);
        String lastName = filePath.substring(filePath.lastIndexOf("/") + 1,
            filePath.lastIndexOf("."));
        titleText.setText(lastName);
        if (fileSuffix.equals("docx"))
        {
            Toast.makeText(NpSpaceLoadingWordAndPdfActivity.this, fileSuffix + "文件格式不支持 ", Toast.LENGTH_LONG)
                .show();
            // finish() runs right after the toast, so the user sees only the message.
            this.finish();
        }
        else if (fileSuffix.equals("pdf"))
        {
            loadPdfViewer();
        }
        else if (fileSuffix.equals("doc"))
        {
            loadDocConverted();
        }
        
    }
    
    /**
     * 加载pdf
     */
    @SuppressWarnings("deprecation")
    private void loadPdfViewer()
    {
        
        // 启用支持javascript
        WebSettings webSettings = pdfWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // Lets scripts in the viewer page, itself loaded from a file URL, read other file URLs
        // such as the document named in its query; universal access stays off.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setGeolocationEnabled(false);
        // The path is appended to the query string unchanged.
        runOnUiThread(() -> pdfWebView.loadUrl(
            "file:///android_asset/pdftools/web/index.html?file=" + filePath));
    }
    
    /**
     * 加载word
     */
    @SuppressWarnings("deprecation")
    private void loadDocConverted()
    {
        
        // 启用支持javascript
        WebSettings webSettings = pdfWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // The converted HTML is loaded directly as the page, and file access from file URLs stays
        // off here.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setGeolocationEnabled(false);
        displayWidth = NpSpaceLoadingWordAndPdfActivity.this.getWindowManager()
            .getDefaultDisplay()
            .getWidth() - WEBVIEW_HOR_MARGIN;
        String localPath = null;
        Bundle bundle = getIntent().getExtras();
        // With no extras the method returns before converting, leaving the WebView empty.
        if (bundle == null)
        {
            return;
        }
        localPath = bundle.getString("filePath");
        // 将doc转换为html文件
        filePath = new DOCFileToHtml(displayWidth,
            localPath,
            GlobalConstant.caseHtmlsDir).convert();
        // An empty path from convert() shows the no-data layout instead of loading a page;
        // conversion runs on the calling thread.
        if (!"".equals(filePath))
        {
            runOnUiThread(() -> pdfWebView.loadUrl("file://" + filePath));
        }
        else
        {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
    }
    
}
