/*
 * A custom Android view that plots one or more data series onto an off-screen bitmap, which onDraw
 * then copies to the screen. Calls to goTo and continueLine paint straight onto that bitmap's
 * canvas and also record each point per series, so redraw can clear the bitmap and replay every
 * series. drawNumbers measures the axis text and sets the plot margins XOffset and YOffset, which
 * drawGridLines and drawLine use to map data to pixels, so it should run before grid lines and
 * data are drawn. The bitmap and its canvas exist only after onSizeChanged, so drawing needs a
 * laid-out view. saveImage writes the current bitmap to external storage as a PNG.
 */
package com.fenrezo.vibrationsanalysis.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fenrezo.vibrationsanalysis.lib.Algebra;
import com.fenrezo.vibrationsanalysis.lib.DirectoryHandler;
import com.fenrezo.vibrationsanalysis.lib.StringProcessing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class Graph extends View{

    /**
     * Sets the defaults: X range 0 to 100, Y range 0 to 50, 10 vertical and 4 horizontal grid
     * lines, and 10 by 4 number intervals. It also creates series 0 in blue, which the overloads
     * without graph_index act on.
     */
    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        defPen = new Paint();
        defPen.setAntiAlias(true);
        defPen.setTypeface(Typeface.create("Consolas", Typeface.NORMAL));
        defPenColor = Color.BLACK;
        bGColor = Color.WHITE;

        pens = new ArrayList<>();

        graphType = new ArrayList<>();

        XLast = new ArrayList<>();
        YLast = new ArrayList<>();

        points = new ArrayList<>();

        this.XMin = this.YMin = 0;
        this.XMax = 100;
        this.YMax = 50;

        // These dp-based margins only hold until drawNumbers replaces them with sizes measured
        // from the text.
        XOffset = (int)toPx(XOffsetDP);
        YOffset = (int)toPx(YOffsetDP);
        
        // A 1 px right margin keeps the right end of the X axis and grid lines inside the bitmap.
        XOffsetRight = 1;

        NumbersMargin = (int)toPx(NumbersMarginDP);
        labelNumberClearance = (int)toPx(LabelNumberClearanceDP);
        
        VGrid = 10;
        HGrid = 4;
        
        XTicks = 10;
        YTicks = 4;
        
        XLabel = "";
        YLabel = "";

        addGraph(Color.BLUE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new bitmap is made on every size change, so earlier drawing is lost, but the recorded
        // points remain and redraw can restore them.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        graphCanvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    /**
     * Adds one entry at the same index to each of pens, XLast, YLast, points and graphType,
     * keeping these parallel lists aligned. The returned index is the graph_index the other
     * methods take, so the first call after the constructor returns 1.
     */
    public int addGraph(int graphColor){
        pens.add(new Paint());
        pens.get(pens.size() - 1).setColor(graphColor);
        pens.get(pens.size() - 1).setAntiAlias(true);
        XLast.add(0d);
        YLast.add(0d);
        points.add(new ArrayList<ArrayList<Double>>());
        // graph type 0: continuous line, 1: bars
        graphType.add(0);
        return pens.size() - 1;
    }

    public int getGraphsCount(){
        return pens.size();
    }

    /**
     * x and y are interval counts, so x + 1 and y + 1 numbers are drawn. With XMin 0, XMax 100 and
     * x = 10 the X numbers are 0, 10, …, 100. Both counts must be positive, because each is used
     * as a divisor.
     */
    public void drawNumbers(int x, int y){
        String[] XNumbers = new String[x + 1];
        String[] YNumbers = new String[y + 1];

        double value;

        for (int i = 0; i <= x; i++){
            value = (XMin + ((XMax - XMin) * i / x));
            if (value == (int)value) {
                XNumbers[i] = String.valueOf((int) value);
            } else {
                XNumbers[i] = String.valueOf(Algebra.round(value, StringProcessing.countZerosToRight("" + value) + 2));
            }
        }

        for (int i = 0; i <= y; i++){
            value = (YMin + ((YMax - YMin) * i / y));
            if (value == (int)value) {
                YNumbers[i] = String.valueOf((int) value);
            } else {
                YNumbers[i] = String.valueOf(Algebra.round(value, StringProcessing.countZerosToRight("" + value) + 2));
            }
        }

        // Text size is fixed at 25 px here, and every text measurement below depends on it.
        defPen.setTextSize(25);

        // The first X number's height serves as the height of the whole row of X numbers.
        Rect r = getTextRect(XNumbers[0], defPen);

        int numHeight = r.height();

        // YOffset is the space under the plot: one row of numbers, plus the clearance and label
        // height when an X label is set.
        if (!XLabel.equals("")){
            int labelHeight = getTextRect(XLabel, defPen).height();
            YOffset = NumbersMargin + numHeight + labelNumberClearance + labelHeight;
        }else{
            YOffset = NumbersMargin + numHeight;
        }

        // The left margin is sized from the Y number picked by longestStringIndex, so the widest
        // value label fits left of the axis.
        int numWidth = getTextRect(YNumbers[StringProcessing.longestStringIndex(YNumbers)], defPen).width();

        if (!YLabel.equals("")){
            int labelHeight = getTextRect(YLabel, defPen).height();
            // The Y label is drawn rotated, so its text height, not its width, adds to the left
            // margin.
            XOffset = NumbersMargin + numWidth + labelNumberClearance + labelHeight;
        }else{
            XOffset = NumbersMargin + numWidth;
        }
        
        int g_width = getWidth() - XOffset - XOffsetRight, g_height = getHeight() - YOffset;

        defPen.setColor(defPenColor);
        
        if (!XLabel.equals("")){
            r = getTextRect(XLabel, defPen);
            Path path = new Path();
            // The text follows a horizontal path centred under the plot area. The extra 1 dp makes
            // the path slightly longer than the measured text so drawTextOnPath does not cut off
            // the last glyph.
            path.moveTo((float) (XOffset + g_width * 0.5 - r.width() * 0.5), (float) (getHeight() - r.height() * 0.5));
            path.lineTo((float) (XOffset + g_width * 0.5 + r.width() * 0.5) + toPx(1), (float) (getHeight() - r.height() * 0.5));
            graphCanvas.drawTextOnPath(XLabel, path, 0, 0, defPen);
        }
        
        if (!YLabel.equals("")){
            r = getTextRect(YLabel, defPen);
            Path path = new Path();
            // The path runs downward, so the Y label reads top to bottom, centred on the plot's
            // vertical middle.
            path.moveTo((float)(r.height() * 0.5), (float) (g_height * 0.5 - r.width() * 0.5));
            path.lineTo((float)(r.height() * 0.5), (float) (g_height * 0.5 + r.width() * 0.5) + toPx(1));
            graphCanvas.drawTextOnPath(YLabel, path, 0, 0, defPen);
        }
        
        for (int i = 0; i <= y; i++) {
            r = getTextRect(YNumbers[i], defPen);
            Path path = new Path();
            // Each Y number is vertically centred on its tick. With g_height 400, y = 4 and i = 1
            // the tick is at 400 - 100 = 300. The top number is placed at its own height plus
            // NumbersMargin instead, because centring it at y = 0 would push half of it above the
            // view.
            if (i < y) {
                path.moveTo(XOffset - r.width() - NumbersMargin, (float) (g_height - (g_height * i / y) + r.height() * 0.5));
                path.lineTo(XOffset - NumbersMargin + toPx(1), (float) (g_height - (g_height * i / y) + r.height() * 0.5));
            }else if (i == y){
                path.moveTo(XOffset - r.width() - NumbersMargin, r.height() + NumbersMargin);
                path.lineTo(XOffset - NumbersMargin + toPx(1), r.height() + NumbersMargin);
            }
            graphCanvas.drawTextOnPath(YNumbers[i], path, 0, 0, defPen);
        }

        for (int i = 0; i <= x; i++){
            r = getTextRect(XNumbers[i], defPen);
            Path path = new Path();
            // Middle X numbers are centred under their ticks. The first is left-aligned at the
            // axis and the last ends NumbersMargin before the plot's right edge, so neither
            // overflows the view.
            if (i > 0 && i < x){
                path.moveTo((float) (XOffset + ((double) g_width * i / x) - r.width() * 0.5), r.height() + g_height + NumbersMargin);
                path.lineTo((float)(XOffset + ((double) g_width * i / x) + r.width() * 0.5) + toPx(1), r.height() + g_height + NumbersMargin);
            }else if (i == x){
                path.moveTo(XOffset + g_width - r.width() - NumbersMargin, r.height() + g_height + NumbersMargin);
                path.lineTo(XOffset + g_width - NumbersMargin + toPx(1), r.height() + g_height + NumbersMargin);
            }else if (i == 0){
                path.moveTo(XOffset, r.height() + g_height + NumbersMargin);
                path.lineTo(XOffset + r.width() + toPx(1), r.height() + g_height + NumbersMargin);
            }
            graphCanvas.drawTextOnPath(XNumbers[i], path, 0, 0, defPen);
        }

        // The axes are drawn last, in defPen's colour, over the left and bottom edges of the plot
        // area.
        graphCanvas.drawLine(XOffset, g_height, XOffset, 0, defPen);
        graphCanvas.drawLine(XOffset, g_height, getWidth() - XOffsetRight, g_height, defPen);

        // The counts are stored so that the overload without arguments, and redraw, reuse them.
        XTicks = x;
        YTicks = y;

        invalidate();
        requestLayout();
    }

    public void drawNumbers(){
        drawNumbers(XTicks, YTicks);
    }

    /**
     * The grey set here stays on defPen until drawNumbers sets its colour again. The loops start
     * at 1 so no grid line is drawn over an axis. With g_height 400 and h = 4, the lines fall at y
     * = 300, 200, 100 and 0. The margins used are those left by the last drawNumbers call.
     */
    public void drawGridLines(int v, int h) {

        defPen.setColor(Color.rgb(215, 215, 215));

        int g_height = getHeight() - YOffset, g_width = getWidth() - XOffset - XOffsetRight, val;
        
        for (int i = 1; i <= h; i++){
            val = (g_height - (g_height * i / h));
            graphCanvas.drawLine(XOffset, val, getWidth() - XOffsetRight, val, defPen);
        }
        
        for (int i = 1; i <= v; i++){
            val = (XOffset + ((g_width * i / v)));
            graphCanvas.drawLine(val, g_height, val, 0, defPen);
        }

        VGrid = v;
        HGrid = h;
        
        invalidate();
        requestLayout();
    }

    public void drawGridLines(){
        drawGridLines(VGrid, HGrid);
    }
    
    public void setGraphType(int graph_index, int t){
        // Types outside 0 and 1 are ignored and the current type is kept.
        if (t >= 0 && t <= 1) {
            graphType.set(graph_index, t);
        }
    }

    public void setGraphType(int t){
        setGraphType(0, t);
    }

    public void setGraphColor(int graph_index, int color){
        pens.get(graph_index).setColor(color);
    }

    public void setGraphColor(int color){
        setGraphColor(0, color);
    }

    public void setPenWidth(int graph_index, int width){
        pens.get(graph_index).setStrokeWidth(width);
    }

    public void setPenWidth(int width){
        setPenWidth(0, width);
    }

    /**
     * Moves the series' pen without drawing and records the point with type 0, so redraw repeats
     * the move.
     */
    public void goTo(int graph_index, double x, double y){
        XLast.set(graph_index, x);
        YLast.set(graph_index, y);
        addToPoints(graph_index, 0, x, y);
    }

    public void goTo (double x, double y){
        goTo(0, x, y);
    }

    /**
     * Draws from the series' last position. In bar mode that start point is not used.
     */
    public void continueLine(int graph_index, double x2, double y2){
        drawLine(graph_index, XLast.get(graph_index), YLast.get(graph_index), x2, y2);
    }

    public void continueLine (double x2, double y2){
        continueLine(0, x2, y2);
    }

    public void redraw(boolean numbers, boolean gridLines){
        graphCanvas.drawColor(bGColor);
        if (numbers) drawNumbers();
        if (gridLines) drawGridLines();
        // During replay goTo and continueLine would otherwise append to the very lists being
        // iterated, adding duplicates and never reaching the end of the loop.
        disableAddToPoints = true;
        for (int j = 0; j < pens.size(); j++) {
            for (int i = 0; i < points.get(j).size(); i++) {
                if (points.get(j).get(i).get(0) == 0) {
                    goTo(j, points.get(j).get(i).get(1), points.get(j).get(i).get(2));
                } else {
                    continueLine(j, points.get(j).get(i).get(1), points.get(j).get(i).get(2));
                }
            }
        }
        disableAddToPoints = false;
    }

    /**
     * Clears the picture and each series' points, and sets each series' last position to the
     * origin. Pens, types, ranges and labels stay, and neither axes nor numbers are redrawn.
     */
    public void clear(){
        graphCanvas.drawColor(bGColor);

        for (int i = 0; i < pens.size(); i++){
            points.set(i, new ArrayList<ArrayList<Double>>());
            XLast.set(i, 0d);
            YLast.set(i, 0d);
        }

        invalidate();
        requestLayout();
    }
    
    /**
     * Only stores the colours. They appear on the next redraw, clear or drawNumbers.
     */
    public void setInvertColors(boolean value){
        if (!value){        
            defPenColor = Color.BLACK;
            bGColor = Color.WHITE;
        }else{
            defPenColor = Color.WHITE;
            bGColor = Color.BLACK;        
        }
    }

    // Returns 1 on success, 0 if writing failed, -1 if no external storage is mounted
    public int saveImage(){
        String state = Environment.getExternalStorageState();
        OutputStream outStream;
        File file, dirs;

        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return -1;
        }

        dirs = new  File(Environment.getExternalStorageDirectory().toString() + "/Vibrations Analysis/Snapshots");
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // fails and the method returns 0.
        if (!dirs.exists()){
            dirs.mkdirs();
        }

        String path = dirs.toString() + "/";        
        String fileName = DirectoryHandler.getTimeStamp();

        file = new File(path + fileName + ".png");

        // On a name clash, " - " and a number from getNextFileNumber starting at 1 are added to
        // the timestamp name.
        if (file.exists()){
            fileName = path + fileName  + " - ";
            file = new File(fileName + DirectoryHandler.getNextFileNumber(fileName, ".png", 1) + ".png");
        }

        try{
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        }catch (FileNotFoundException e){
            return 0;
        }catch (IOException e) {
            return 0;
        }

        return 1;
    }
    
    /**
     * Maps data to pixels as px = XOffset + g_width·(x − XMin)/(XMax − XMin) and py = getHeight()
     * − (g_height·(y − YMin)/(YMax − YMin) + YOffset), which flips Y so larger values plot higher.
     * With height 450, YOffset 50, g_height 400, Y range 0 to 50 and y = 25, py = 450 − (200 + 50)
     * = 200. Each range needs its max to differ from its min.
     */
    private void drawLine(int graph_index, double x1, double y1, double x2, double y2){
        int g_width = getWidth() - XOffset - XOffsetRight, g_height = getHeight() - YOffset;

        if (graphType.get(graph_index) == 0) {
            graphCanvas.drawLine((int)(XOffset + (g_width * (x1 - XMin) / (XMax - XMin))),
                    (int)(getHeight() - (g_height * (y1 - YMin) / (YMax - YMin) + YOffset)),
                    (int)(XOffset + (g_width * (x2 - XMin) / (XMax - XMin))),
                    (int)(getHeight() - (g_height * (y2 - YMin) / (YMax - YMin) + YOffset)),
                    pens.get(graph_index));
        }else{
            // Bar mode draws a vertical line at x2 from the data value 0 up to y2, and does not
            // use x1 or y1.
            graphCanvas.drawLine((int) (XOffset + (g_width * (x2 - XMin) / (XMax - XMin))),
                    (float)(getHeight() - (g_height * (0 - YMin) / (YMax - YMin) + YOffset)),
                    (int) (XOffset + (g_width * (x2 - XMin) / (XMax - XMin))),
                    (float)(getHeight() - (g_height * (y2 - YMin) / (YMax - YMin) + YOffset)),
                    pens.get(graph_index));
        }

        invalidate();
        requestLayout();
        
        // The end point becomes the series' last position so the next continueLine starts here. It
        // is recorded with type 1.
        XLast.set(graph_index, x2);
        YLast.set(graph_index, y2);

        addToPoints(graph_index, 1, x2, y2);
    }

    // Point type t: 0 = move to the point, 1 = line to the point
    private void addToPoints(int graph_index, int t, double x, double y){
        // Each point is stored as a three-Double list of type, x and y, which redraw reads back by
        // index.
        if (!disableAddToPoints){
            ArrayList<Double> point = new ArrayList<>();
            point.add((double)t);
            point.add(x);
            point.add(y);
            points.get(graph_index).add(point);
        }
    }

    /**
     * The bounds depend on the paint's current text size, so they must be measured after
     * setTextSize.
     */
    private Rect getTextRect (String text, Paint paint){
        Rect res = new Rect();
        paint.getTextBounds(text, 0, text.length(), res);
        return res;
    }

    /**
     * Converts dp to pixels with this device's display density.
     */
    private float toPx(double dp){
        Resources r = getResources();

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (float)dp,
                r.getDisplayMetrics()
        );
    }
    
    public double getXMin() {
        return XMin;
    }

    /**
     * The range setters do not repaint. Already drawn data keeps its old scaling until redraw.
     */
    public void setXMin(double XMin) {
        this.XMin = XMin;
    }

    public double getXMax() {
        return XMax;
    }

    public void setXMax(double XMax) {
        this.XMax = XMax;
    }

    public double getYMin() {
        return YMin;
    }

    public void setYMin(double YMin) {
        this.YMin = YMin;
    }

    public double getYMax() {
        return YMax;
    }

    public void setYMax(double YMax) {
        this.YMax = YMax;
    }
    
    public String getXLabel() {
        return XLabel;
    }

    public void setXLabel(String XLabel) {
        this.XLabel = XLabel;
    }

    public String getYLabel() {
        return YLabel;
    }

    public void setYLabel(String YLabel) {
        this.YLabel = YLabel;
    }

    private Bitmap bitmap;
    private Canvas graphCanvas;
    private Paint bitmapPaint;

    private ArrayList<Paint> pens;
    private Paint defPen;
    private int defPenColor;
    private int bGColor;

    /**
     * For each series, in draw order, the [type, x, y] points that redraw replays.
     */
    private ArrayList<ArrayList<ArrayList<Double>>> points;
    private boolean disableAddToPoints;

    /**
     * For each series, 0 for a continuous line and 1 for bars.
     */
    private ArrayList<Integer> graphType;

    /**
     * The last drawn position for each series, where continueLine starts.
     */
    private ArrayList<Double> XLast, YLast;
    private double XMin, XMax, YMin, YMax;
    /**
     * XOffset and YOffset are the pixel widths of the left and bottom margins around the plot
     * area.
     */
    private int XOffset, YOffset, XOffsetRight, NumbersMargin, labelNumberClearance;
    
    private int VGrid, HGrid;
    private int XTicks, YTicks;

    private String XLabel, YLabel;

    private final double XOffsetDP = 20.0;
    private final double YOffsetDP = 11.6667;
    private final double NumbersMarginDP = 2.0;
    private final double ExtraTextLengthDP = 1.0;
    private final double LabelNumberClearanceDP = 7.5;
    
}
