/*
 * Scales Android view layouts designed for a reference screen to the current display. init reads
 * the display size from an activity and picks a reference size by aspect ratio. It then builds two
 * shared instances, one per orientation, each holding its own copy of the screen metrics. The
 * scale methods convert a design value to pixels by the ratio of screen size to design size; the
 * ByDensity variants also multiply by 1.5 over the device density. scaleViewTree and
 * scaleViewHierarchy walk a view tree, scale sizes, margins, padding and text, and tag each view
 * so it is scaled once. They also attach HierarchyChangeListener so children added later get
 * scaled too. init, called directly or through a getter with a non-null activity, must run first.
 */
package com.huawei.idcservice.mst;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.huawei.idcservice.global.GlobalStore;

public class MultiScreenTool
{
    /**
     * Shared instances built by init. The getters create them on first use, and each init that has
     * an activity replaces both.
     */
    private static MultiScreenTool portraitTool = null;
    private static MultiScreenTool landscapeTool = null;

    /**
     * Screen size this instance scales to, in its own orientation. init sets it to the measured
     * display or to a copy with width and height swapped, and updateMetrics refreshes it.
     */
    public DisplayMetrics metrics = null;
    /**
     * Set by init and read by updateMetrics, so updateMetrics needs a prior init that received a
     * non-null activity.
     */
    static Activity activity = null;
    /**
     * Reference size, short side by long side. Because these fields are static, a size chosen by
     * one init call stays for later calls whose ratio falls in neither range.
     */
    private static int baseWidth = 480;
    private static int baseHeight = 854;
    public int designWidth = 0;
    public int designHeight = 0;
    /**
     * Not reassigned in the shown code, so it stays 1.5. The ByDensity methods multiply by density
     * / scale, that is 1.5 over the device density.
     */
    public float density = 1.5f;
    public float scale = 0;
    private int viewTagId;

    /**
     * The density argument is stored in scale, not in the density field.
     */
    public MultiScreenTool(int designWidth, int designHeight, float density)
    {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        this.scale = density;
    }

    public int scaleHeight(int height)
    {
        // Integer arithmetic, truncated: with heightPixels 1920 and designHeight 854, a height of
        // 100 gives 192000 / 854 = 224. The result is capped at the screen height.
        int scaleh = (metrics.heightPixels * height / designHeight);
        return scaleh > metrics.heightPixels ? metrics.heightPixels : scaleh;
    }

    public int unscaleHeight(int height)
    {
        // Inverse of scaleHeightByDensity: converts pixels back to design units, multiplies by
        // scale / density and rounds half up.
        int scaleh = (int) ((height * 1f * designHeight / metrics.heightPixels) * scale / density + 0.5f);
        return scaleh > metrics.heightPixels ? metrics.heightPixels : scaleh;
    }

    public int scaleHeightByDensity(int height)
    {
        // Example with heightPixels 1920, designHeight 854 and scale 3.0: 100 gives 192000 / 854 =
        // 224.8, times 1.5 / 3.0 = 112.4, plus 0.5 and truncated = 112.
        int scaleh = (int) (((metrics.heightPixels * height) * 1f / designHeight) * density / scale + 0.5f);
        return scaleh > metrics.heightPixels ? metrics.heightPixels : scaleh;
    }

    public static MultiScreenTool getLandscapeTool()
    {
        // Initializes from the activity GlobalStore reports. If that activity is null, init
        // creates no tool and this returns null.
        if (null == landscapeTool)
        {
            init(GlobalStore.getCurrentActivity());
        }
        return landscapeTool;
    }
    
    public float scaleTextSize(float height)
    {
        // Uses the width ratio, not the height ratio, and keeps the fraction. For a 24 px size
        // with widthPixels 720, designWidth 480 and scale 2.0: 24 * 720 / 480 = 36, and 36 * 1.5 /
        // 2.0 + 0.5 = 27.5.
        float scaleh = (height * metrics.widthPixels / designWidth) * density / scale + 0.5f;
        return scaleh > metrics.widthPixels ? metrics.widthPixels : scaleh;
    }


    public static void init(Activity context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics rMetrics = new DisplayMetrics();
        // Without an activity the method returns before creating any tool or setting activity.
        if (context == null)
        {
            metrics.heightPixels = 854;
            metrics.widthPixels = 480;
            metrics.xdpi = 240;
            metrics.ydpi = 240;
            metrics.density = 1.5f;
            return;
        }
        activity = context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // rMetrics is the same display with its axes swapped; it becomes the metrics of the tool
        // for the other orientation.
        rMetrics.heightPixels = metrics.widthPixels;
        rMetrics.widthPixels = metrics.heightPixels;
        rMetrics.xdpi = metrics.ydpi;
        rMetrics.ydpi = metrics.xdpi;
        rMetrics.density = metrics.density;

        // A width smaller than the swapped width means width < height, a portrait display. Equal
        // sides are handled as landscape.
        if (metrics.widthPixels < rMetrics.widthPixels)
        {
            setBaseSizeForPortrait(metrics);
        }
        else if (metrics.widthPixels >= rMetrics.widthPixels)
        {
            setBaseSizeForLandscape(metrics);
        }
        // The landscape tool gets the reference size with its sides exchanged, for example 768 by
        // 480 when the base is 480 by 768.
        portraitTool = new MultiScreenTool(baseWidth, baseHeight, metrics.density);
        landscapeTool = new MultiScreenTool(baseHeight, baseWidth, metrics.density);
        assignMetrics(metrics, rMetrics);
        // Id of the view_tag_id resource, used as the View.setTag key that marks scaled views.
        portraitTool.viewTagId = activity.getResources().getIdentifier("view_tag_id", "id", activity.getPackageName());
        landscapeTool.viewTagId = activity.getResources().getIdentifier("view_tag_id", "id", activity.getPackageName());
    }

    private static void assignMetrics(DisplayMetrics metrics, DisplayMetrics rMetrics)
    {
        // The tool whose orientation matches the display gets the measured metrics, and the other
        // tool gets the swapped copy. A square display counts as landscape, as in init.
        if (metrics.widthPixels < metrics.heightPixels)
        {
            portraitTool.metrics = metrics;
            landscapeTool.metrics = rMetrics;
        }
        else
        {
            landscapeTool.metrics = metrics;
            portraitTool.metrics = rMetrics;
        }
    }

    private static void setBaseSizeForLandscape(DisplayMetrics metrics)
    {
        // Ratio of short side to long side. 480x800 gives 0.6 and selects 480x800; 800x1280 gives
        // 0.625 and selects 480x768. 1080x1920 gives 0.5625, below both ranges, so the earlier
        // base size is kept.
        float heightWidthRate = (metrics.heightPixels * 1f / metrics.widthPixels);
        if (heightWidthRate >= 0.6f && heightWidthRate < 0.625f)
        {
            baseWidth = 480;
            baseHeight = 800;
        }
        else if (heightWidthRate >= 0.625f)
        {
            baseWidth = 480;
            baseHeight = 768;
        }
    }

    public static MultiScreenTool getPortraitTool()
    {
        if (null == portraitTool)
        {
            init(GlobalStore.getCurrentActivity());
        }
        return portraitTool;
    }

    public int scaleWidth(int width)
    {
        // Integer scaling by the width ratio, capped at the screen width, with no density factor.
        int scalew = (metrics.widthPixels * width / designWidth);
        return scalew > metrics.widthPixels ? metrics.widthPixels : scalew;
    }

    public void scaleView(View child)
    {
        // Scales the view and its whole subtree, children before parent.
        scaleViewTree(child, true);
    }

    /**
     * Same as scaleView: the called name of the screens.
     */
    public void adjustView(View child)
    {
        scaleView(child);
    }

    public void setupView(View child)
    {
        scaleView(child);
    }

    public void setupEditText(View child)
    {
        scaleView(child);
    }

    private void scaleLayoutParams(int top, View child)
    {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Positive values are fixed sizes and get scaled. MATCH_PARENT and other negative values
        // stay unchanged.
        if (lp.height > 0)
        {
            lp.height = scaleHeightByDensity(lp.height);
        }
        else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            // WRAP_CONTENT becomes a fixed size taken from the last measurement. A view not yet
            // measured reports 0 and keeps WRAP_CONTENT.
            int height = child.getMeasuredHeight();
            if (height != 0)
            {
                lp.height = scaleHeightByDensity(height);
            }

        }
        if (lp.width > 0)
        {
            lp.width = scaleWidthByDensity(lp.width);
        }
        else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            int width = child.getMeasuredWidth();
            if (width != 0)
            {
                lp.width = scaleWidthByDensity(width);
            }
        }

        child.setLayoutParams(lp);
        // Padding is rescaled on every call, so a view scaled twice would have its padding grow
        // twice; the tag in scaleViewTree prevents a second pass.
        child.setPadding(scaleWidthByDensity(child.getPaddingLeft()), scaleHeightByDensity(child.getPaddingTop()), scaleWidthByDensity(child.getPaddingRight()),
                scaleHeightByDensity(child.getPaddingBottom()));

    }

    private static void setBaseSizeForPortrait(DisplayMetrics metrics)
    {
        // Same ranges as setBaseSizeForLandscape, but width over height, because width is the
        // short side here.
        float widthHeigthRate = (metrics.widthPixels * 1f / metrics.heightPixels);
        if (widthHeigthRate >= 0.6f && widthHeigthRate < 0.625f)
        {
            baseWidth = 480;
            baseHeight = 800;
        }
        else if (widthHeigthRate >= 0.625f)
        {
            baseWidth = 480;
            baseHeight = 768;
        }
    }

    public int scaleWidthByDensity(int width)
    {
        // Example: widthPixels 1080, designWidth 480, scale 3.0 and width 10 give 10800 / 480 =
        // 22.5, times 1.5 / 3.0 = 11.25, plus 0.5 = 11.75, truncated to 11.
        int scalew = (int) (((metrics.widthPixels * width) * 1f / designWidth) * density / scale + 0.5f);
        return scalew > metrics.widthPixels ? metrics.widthPixels : scalew;
    }

    public float scaleWidthFloat(float width)
    {
        // The leading scale cancels the later division by scale. The result is width * widthPixels
        // / designWidth * density + 0.5, kept as a float.
        float scalew = ((scale * width * metrics.widthPixels) / designWidth) * density / scale + 0.5f;
        return scalew > metrics.widthPixels ? metrics.widthPixels : scalew;
    }

    public void scaleViewTree(View child, boolean isContainer)
    {
        // A view without layout params is skipped together with its whole subtree, and no listener
        // is attached to it.
        if (child.getLayoutParams() == null)
        {
            return;
        }
        if (child instanceof ViewGroup)
        {
            ViewGroup v = (ViewGroup) child;
            // Children are visited before the parent's tag check. Rescaling an already tagged
            // parent therefore still reaches newly added, untagged children, which is how
            // HierarchyChangeListener gets them scaled.
            for (int i = 0; i < v.getChildCount(); i++)
            {
                View innerView = v.getChildAt(i);
                scaleViewTree(innerView, isContainer);
            }
            // A ViewGroup holds a single hierarchy listener, so this replaces any listener set
            // earlier on v.
            v.setOnHierarchyChangeListener(new HierarchyChangeListener(this));
        }
        // Check tag
        if (child.getTag(viewTagId) != null)
        {
            return;
        }
        // Marks the view so later passes skip it; without the mark, sizes would compound on each
        // pass.
        child.setTag(viewTagId, true);

        // Resize LayoutParams
        if (child.getLayoutParams() instanceof MarginLayoutParams)
        {
            // MarginLayoutParams is tested first because it is a subclass of
            // ViewGroup.LayoutParams. The second test holds for any non-null params.
            this.scaleMarginLayoutParams(0, child);
        }
        else if (child.getLayoutParams() instanceof ViewGroup.LayoutParams)
        {
            this.scaleLayoutParams(0, child);
        }

        // Resize TextSize
        if (!(child.getParent() instanceof NumberPicker) && child instanceof TextView)
        {
            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(((TextView) child).getTextSize()));
        }

    }

    /**
     * Top-down counterpart of scaleViewTree. The root's tag is checked first, so an already scaled
     * root stops the walk before its children are visited. Children then go through scaleViewTree,
     * and text size is set before layout params.
     */
    public void scaleViewHierarchy(View child)
    {
        if (child.getLayoutParams() == null)
        {
            return;
        }
        // Check tag
        if (child.getTag(viewTagId) != null)
        {
            return;
        }
        child.setTag(viewTagId, true);

        // Resize TextSize
        if (!(child.getParent() instanceof NumberPicker) && child instanceof TextView)
        {
            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(((TextView) child).getTextSize()));
        }

        // Resize LayoutParams
        if (child.getLayoutParams() instanceof MarginLayoutParams)
        {
            this.scaleMarginLayoutParams(0, child);
        }
        else if (child.getLayoutParams() instanceof ViewGroup.LayoutParams)
        {
            this.scaleLayoutParams(0, child);
        }

        if (child instanceof ViewGroup)
        {
            ViewGroup v = (ViewGroup) child;
            for (int i = 0; i < v.getChildCount(); i++)
            {
                View innerView = v.getChildAt(i);
                scaleViewTree(innerView, true);
            }
            v.setOnHierarchyChangeListener(new HierarchyChangeListener(this));
        }

    }

    private void scaleMarginLayoutParams(int top, View child)
    {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        if (lp.height > 0)
        {
            lp.height = scaleHeightByDensity(lp.height);
        }
        else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            int height = child.getMeasuredHeight();
            if (height != 0)
            {
                lp.height = scaleHeightByDensity(height);
            }

        }
        if (lp.width > 0)
        {
            lp.width = scaleWidthByDensity(lp.width);
        }
        else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            int width = child.getMeasuredWidth();
            if (width != 0)
            {
                lp.width = scaleWidthByDensity(width);
            }
        }

        lp.leftMargin = scaleWidthByDensity(lp.leftMargin);
        lp.topMargin = scaleHeightByDensity(lp.topMargin);
        lp.bottomMargin = scaleHeightByDensity(lp.bottomMargin);
        lp.rightMargin = scaleWidthByDensity(lp.rightMargin);
        child.setLayoutParams(lp);

        child.setPadding(scaleWidthByDensity(child.getPaddingLeft()), scaleHeightByDensity(child.getPaddingTop()), scaleWidthByDensity(child.getPaddingRight()),
                scaleHeightByDensity(child.getPaddingBottom()));

    }

    public void updateMetrics()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the activity stored by init and throws NullPointerException if init never received
        // one.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Writes the current size into this tool's metrics but keeps the tool's orientation: a
        // landscape tool gets the longer side as width, a portrait tool the shorter. A portrait
        // tool on a 1920x1080 display stores 1080 wide by 1920 high. Density and dpi stay
        // unchanged.
        if (metrics.widthPixels > metrics.heightPixels)
        {
            if (this.metrics.widthPixels > this.metrics.heightPixels)
            {
                this.metrics.widthPixels = metrics.widthPixels;
                this.metrics.heightPixels = metrics.heightPixels;
            }
            else
            {
                this.metrics.widthPixels = metrics.heightPixels;
                this.metrics.heightPixels = metrics.widthPixels;
            }
        }
        else
        {
            if (this.metrics.widthPixels > this.metrics.heightPixels)
            {
                this.metrics.widthPixels = metrics.heightPixels;
                this.metrics.heightPixels = metrics.widthPixels;
            }
            else
            {
                this.metrics.widthPixels = metrics.widthPixels;
                this.metrics.heightPixels = metrics.heightPixels;
            }
        }
    }
}
