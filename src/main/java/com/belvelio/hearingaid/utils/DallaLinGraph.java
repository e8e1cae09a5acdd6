/*
 * Draws a hearing-test chart as a custom Android view. The chart has a plot area inset by a margin
 * on every side, a grid, five translucent category bands with captions, axis labels, and any
 * number of series drawn as connected lines with an X or O marker at each point. setDataSet and
 * addDataSeries store series and call invalidate so onDraw repaints. onMeasure caches the measured
 * size in width and height, and onDraw derives every coordinate from them, so nothing is placed
 * correctly until the view has been measured. Every constructor calls init, which prepares the
 * marker bitmaps and the grid paint once.
 */
package com.belvelio.hearingaid.utils;

import app.hearing.model.GraphSeries;
import app.hearing.util.AppConstants;

import kotlin.collections.ArraysKt;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belvelio.hearingaid.R;

import java.util.ArrayList;

public final class DallaLinGraph extends View {
    /**
     * Every edge of the plot area is inset by toPixels(margin), which is recomputed at each use
     * rather than cached.
     */
    public final float margin = 25.0F;

    /**
     * Series are drawn in list order, so later series paint over earlier ones. The list must not
     * be null, because onDraw calls size() on it without a check.
     */
    public ArrayList<GraphSeries> dataSets;
    /**
     * onDraw overwrites this paint's colour with each series' colour before drawing that series'
     * path, and also passes it to drawBitmap for the markers.
     */
    public final Paint pathPaint;

    public Paint gridPaint = new Paint();

    /**
     * This is the colour of the rectangle filling the plot area; the view's own background set in
     * init stays colorBackground even after setNewBackgroundColor changes this field.
     */
    public int backgroundColor;
    public final int lineColor;
    /**
     * init renders both marker images once at the drawables' intrinsic size, and onDraw centres
     * both kinds using xBitmap's dimensions.
     */
    public Bitmap xBitmap;
    public Bitmap oBitmap;
    /**
     * These hold copies of the measured size taken in onMeasure; they stay 0 until the first
     * measure pass, which makes onDraw skip the grid and the axis labels.
     */
    public int width;
    public int height;

    /**
     * Returns the live paint held by the view, so changes a caller makes, such as stroke width,
     * persist into later draws, though the colour is reset for every series.
     */
    public final Paint getPath_paint() {
        return pathPaint;
    }

    /**
     * Keeps the caller's list itself, so later changes to it, including appends through
     * addDataSeries, are shared with the caller and appear on the next draw.
     */
    public final void setDataSet(ArrayList<GraphSeries> newDataSet) {
        this.dataSets = newDataSet;
        this.invalidate();
    }

    public final void setNewBackgroundColor(int color) {
        this.backgroundColor = color;
        this.invalidate();
    }

    /**
     * Appends to whichever list is current, which at first is the empty one created in the
     * constructor.
     */
    public final void addDataSeries(GraphSeries dataSeries) {
        this.dataSets.add(dataSeries);
        this.invalidate();
    }

    /**
     * lineColor is assigned before init runs because init copies it into gridPaint; if init ran
     * first, the grid would get colour 0, which is fully transparent.
     */
    public DallaLinGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.backgroundColor = ContextCompat.getColor(this.getContext(), R.color.colorBackground);
        this.lineColor = Color.parseColor("#5ab1ed");
        this.dataSets = new ArrayList<>();
        this.pathPaint = new Paint();
        this.pathPaint.setColor(Color.parseColor("#ff0000"));
        this.pathPaint.setStrokeWidth(2.0F);
        this.pathPaint.setAntiAlias(true);
        this.pathPaint.setStyle(Paint.Style.STROKE);
        this.init();
    }

    public DallaLinGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.backgroundColor = ContextCompat.getColor(this.getContext(), R.color.colorBackground);
        this.lineColor = Color.parseColor("#5ab1ed");
        this.dataSets = new ArrayList<>();
        this.pathPaint = new Paint();
        this.pathPaint.setColor(Color.parseColor("#ff0000"));
        this.pathPaint.setStrokeWidth(2.0F);
        this.pathPaint.setAntiAlias(true);
        this.pathPaint.setStyle(Paint.Style.STROKE);
        this.init();
    }

    public DallaLinGraph(Context context) {
        super(context);
        this.backgroundColor = ContextCompat.getColor(this.getContext(), R.color.colorBackground);
        this.lineColor = Color.parseColor("#5ab1ed");
        this.dataSets = new ArrayList<>();
        this.pathPaint = new Paint();
        this.pathPaint.setColor(Color.parseColor("#ff0000"));
        this.pathPaint.setStrokeWidth(2.0F);
        this.pathPaint.setAntiAlias(true);
        this.pathPaint.setStyle(Paint.Style.STROKE);
        this.init();
    }

    public final void init() {
        // This view is drawn in a software layer.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.gridPaint.setColor(this.lineColor);
        this.gridPaint.setStrokeWidth(2.0F);
        this.gridPaint.setAntiAlias(true);
        // Sets the view's own background, which is separate from the backgroundColor field used
        // for the plot rectangle.
        this.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.colorBackground));
        // Render the marker drawables into bitmaps once so they can be drawn per data point
        Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.hearingtestgraph_x);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // ARGB_8888 keeps the drawable's transparency, so only the marker shape covers the chart
        // beneath it.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        this.xBitmap = bitmap;
        drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.hearingtestgraph_o);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        this.oBitmap = bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // config and AppConstants.audioConfig refer to the same object, and both are used below
        // for toPixels.
        AppConstants.AudioConfigHolder config = AppConstants.audioConfig;

        // Plot area background
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(this.backgroundColor);
        // The plot area runs from toPixels(margin) to the view size minus toPixels(margin) on each
        // axis; if toPixels(margin) gives 50 in a view 600 wide, the area spans x 50 to 550.
        float areaLeft = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
        float areaRight = this.width - config.toPixels(this.margin, this.getContext());
        float areaTop = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
        float areaBottom = this.height - config.toPixels(this.margin, this.getContext());
        canvas.drawRect(areaLeft, areaTop, areaRight, areaBottom, backgroundPaint);

        // Grid lines: one vertical line per frequency, one horizontal line per level
        int measuredWidth = this.width;
        if (measuredWidth > 0 && this.height > 0) {
            float gridLeft = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
            float gridWidth = measuredWidth - gridLeft * 2.0F;
            float gridHeight = this.height - config.toPixels(this.margin, this.getContext()) * 2.0F;
            float lineLeft = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
            float lineRight = this.width - config.toPixels(this.margin, this.getContext());
            float lineTop = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
            float lineBottom = this.height - config.toPixels(this.margin, this.getContext());
            int frequencyCount = AppConstants.frequencies.length;
            for (int i = 0; i < frequencyCount; i++) {
                // Column spacing is a tenth of the plot width however many frequencies there are,
                // so index 10 lands on the right edge; with gridWidth 500 and lineLeft 50, index 3
                // gives x = 3*500/10+50 = 200.
                float x = i * gridWidth / 10.0F + lineLeft;
                canvas.drawLine(x, lineTop, x, lineBottom, this.gridPaint);
            }
            int levelCount = AppConstants.levels.length;
            for (int i = 0; i < levelCount; i++) {
                // Rows likewise use a tenth of the plot height each, independent of the number of
                // levels.
                float y = i * gridHeight / 10.0F + lineTop;
                canvas.drawLine(lineLeft, y, lineRight, y, this.gridPaint);
            }
        }

        // Coloured bands for the hearing loss categories, each a fifth of the plot height
        Paint bandPaint = new Paint();
        bandPaint.setColor(Color.parseColor("#9990EE90"));
        float bandLeft = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
        float bandRight = this.width - config.toPixels(this.margin, this.getContext());
        float bandTop = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
        float bandHeight = this.height - config.toPixels(this.margin, this.getContext()) - bandTop;
        // Band boundaries fall at 20%, 40%, 60%, 80% and 100% of the plot height, and each colour
        // carries an alpha byte so the grid drawn beneath shows through.
        float normalBottom = 0.2F * bandHeight + bandTop;
        canvas.drawRect(bandLeft, bandTop, bandRight, normalBottom, bandPaint);
        bandPaint.setColor(Color.parseColor("#99B4EEB4"));
        float mildBottom = 0.4F * bandHeight + bandTop;
        canvas.drawRect(bandLeft, normalBottom, bandRight, mildBottom, bandPaint);
        bandPaint.setColor(Color.parseColor("#99F0E68C"));
        float moderateBottom = 0.6F * bandHeight + bandTop;
        canvas.drawRect(bandLeft, mildBottom, bandRight, moderateBottom, bandPaint);
        bandPaint.setColor(Color.parseColor("#99FFDAB9"));
        float severeBottom = 0.8F * bandHeight + bandTop;
        canvas.drawRect(bandLeft, moderateBottom, bandRight, severeBottom, bandPaint);
        bandPaint.setColor(Color.parseColor("#99ff9999"));
        canvas.drawRect(bandLeft, severeBottom, bandRight, bandHeight * 1.0F + bandTop, bandPaint);

        // Category captions centred vertically in each band
        float labelAreaHeight = this.height - AppConstants.audioConfig.toPixels(this.margin, this.getContext()) * 2.0F;
        float labelLeft = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
        float labelTop = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
        // Copying gridPaint lets the text settings change without altering the paint used for the
        // grid lines.
        Paint labelPaint = new Paint(this.gridPaint);
        labelPaint.setColor(ContextCompat.getColor(this.getContext(), android.R.color.white));
        labelPaint.setTextSize(config.toPixels(13.0F, this.getContext()));
        labelPaint.setFakeBoldText(true);
        String label = this.getContext().getString(R.string.normalHearing);
        canvas.drawText(label, config.toPixels(this.margin, this.getContext()) + labelLeft, 0.1F * labelAreaHeight + labelTop, labelPaint);
        label = this.getContext().getString(R.string.mildHearingLoss);
        canvas.drawText(label, config.toPixels(this.margin, this.getContext()) + labelLeft, 0.3F * labelAreaHeight + labelTop, labelPaint);
        label = this.getContext().getString(R.string.moderateHearingLoss);
        canvas.drawText(label, config.toPixels(this.margin, this.getContext()) + labelLeft, 0.5F * labelAreaHeight + labelTop, labelPaint);
        label = this.getContext().getString(R.string.severeHearingLoss);
        canvas.drawText(label, config.toPixels(this.margin, this.getContext()) + labelLeft, 0.7F * labelAreaHeight + labelTop, labelPaint);
        label = this.getContext().getString(R.string.deafness);
        canvas.drawText(label, config.toPixels(this.margin, this.getContext()) + labelLeft, labelAreaHeight * 0.9F + labelTop, labelPaint);

        // Axis labels: frequencies along the top, levels along the left side
        int currentWidth = this.width;
        if (currentWidth > 0 && this.height > 0) {
            float axisWidth = currentWidth - config.toPixels(this.margin, this.getContext()) * 2.0F;
            float axisHeight = this.height - config.toPixels(this.margin, this.getContext()) * 2.0F;
            float axisLeft = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
            float axisTop = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
            Paint axisPaint = new Paint(this.gridPaint);
            axisPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.subColor6));
            axisPaint.setTextSize(config.toPixels(10.0F, this.getContext()));
            int frequencyCount = AppConstants.frequencies.length;
            for (int i = 0; i < frequencyCount; i++) {
                Rect bounds = new Rect();
                String frequencyLabel = AppConstants.frequencyLabels[i];
                axisPaint.getTextBounds(frequencyLabel, 0, frequencyLabel.length(), bounds);
                // Subtracting half the text width centres each label over its grid line, and the
                // baseline sits half a text height above the plot top, inside the top margin;
                // bounds.width()/2 is integer division, so odd widths round down. frequencyLabels
                // needs at least as many entries as frequencies.
                canvas.drawText(frequencyLabel, i * axisWidth / 10.0F + axisLeft - bounds.width() / 2, axisTop - bounds.height() / 2, axisPaint);
            }
            int levelCount = AppConstants.levels.length;
            for (int i = 0; i < levelCount; i++) {
                Rect bounds = new Rect();
                String levelLabel = String.valueOf(AppConstants.levels[i].intValue());
                axisPaint.getTextBounds(levelLabel, 0, levelLabel.length(), bounds);
                float labelWidth = bounds.width();
                // Each level label is right-aligned so it ends toPixels(7) left of the plot, with
                // its baseline half a text height below the row line so the text sits roughly
                // centred on that line.
                canvas.drawText(levelLabel, axisLeft - (config.toPixels(7.0F, this.getContext()) + labelWidth), i * axisHeight / 10.0F + axisTop + bounds.height() / 2, axisPaint);
            }
        }

        // The whole series block is skipped when there are no series, and the layout values here
        // are computed once and shared by all series.
        if (this.dataSets.size() > 0) {
            float plotWidth = this.width - config.toPixels(this.margin, this.getContext()) * 2.0F;
            float plotHeight = this.height - config.toPixels(this.margin, this.getContext()) * 2.0F;
            float plotLeft = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
            float plotTop = AppConstants.audioConfig.toPixels(this.margin, this.getContext());
            for (GraphSeries series : this.dataSets) {
                // Connect the points of the series with a line
                Path path = new Path();
                int pointCount = series.points.size();
                for (int i = 0; i < pointCount; i++) {
                    int frequency = series.points.get(i).x;
                    // The column comes from the frequency's position in AppConstants.frequencies,
                    // not from its value; indexOf returns -1 for a frequency absent from the
                    // array, which puts x a tenth of the plot width left of the plot.
                    float x = ArraysKt.indexOf(AppConstants.frequencies, Integer.valueOf(frequency)) * plotWidth / 10.0F + plotLeft;
                    // Dividing y by 10 and then scaling by a tenth of the height maps y linearly
                    // onto the plot, with 100 at the bottom: y = 40 with plotHeight 500 gives
                    // 4*500/10 = 200 below the top.
                    float y = series.points.get(i).y / 10.0F * plotHeight / 10.0F + plotTop;
                    // Starting with moveTo avoids a line from the origin; a series with a single
                    // point yields a path with no segment, so only its marker shows.
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }

                // Because the constructor gave this paint STROKE style, the path is drawn as a
                // line rather than a filled shape.
                this.pathPaint.setColor(series.color);
                canvas.drawPath(path, this.pathPaint);
                this.pathPaint.setColor(series.color);

                // Draw an X or O marker centred on each point
                int markerCount = series.points.size();
                for (int i = 0; i < markerCount; i++) {
                    int frequency = series.points.get(i).x;
                    float x = ArraysKt.indexOf(AppConstants.frequencies, Integer.valueOf(frequency)) * plotWidth / 10.0F + plotLeft;
                    float y = series.points.get(i).y / 10.0F * plotHeight / 10.0F + plotTop;
                    Bitmap marker;
                    if (series.leftEar) {
                        marker = this.xBitmap;
                    } else {
                        marker = this.oBitmap;
                    }

                    // Both marker kinds are offset by half of xBitmap's width and height, which
                    // centres the marker on the point when the two bitmaps share that size.
                    float markerLeft = x - this.xBitmap.getWidth() / 2;
                    canvas.drawBitmap(marker, markerLeft, y - this.xBitmap.getHeight() / 2, this.pathPaint);
                }
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onDraw builds every coordinate from these cached values, so a size change is reflected
        // only after a measure pass updates them.
        this.height = this.getMeasuredHeight();
        this.width = this.getMeasuredWidth();
    }
}
