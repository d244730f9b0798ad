/*
 * Renders a speedometer dashboard into an off-screen bitmap on every draw, then copies it onto the
 * view's canvas, scaled to fit. The bitmap is 960 by 1600 in portrait or 1600 by 960 in landscape.
 * It holds a compass ring that turns with angle under a fixed arrow, the clock, and the speed,
 * altitude, coordinate, satellite, status and address strings kept in public fields. The flags and
 * strings are read only inside onDraw, so a change to them shows on the next frame, and onDraw
 * calls invalidate to request that frame.
 */
package com.fenletec.hudspeedometer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HudView extends View {
    private Bitmap image, imageHUD;
    private Typeface clockFont;
    /**
     * Degrees-to-radians factor used by every trig call below.
     */
    private final double toRadian = Math.PI / 180.0;

    /**
     * Logical portrait layout size that every coordinate below assumes; landscape swaps the two
     * for the bitmap.
     */
    private final int DEFAULT_WIDTH = 960;
    private final int DEFAULT_HEIGHT = 1600;
    /**
     * hh gives a 12-hour clock, so AM/PM is drawn separately; the English locale keeps that marker
     * as AM or PM whatever the device language.
     */
    private DateFormat dateFormatHHMM = new SimpleDateFormat("hh:mm"), dateFormatAMPM = new SimpleDateFormat("aa", Locale.ENGLISH);
    private Date now;

    /**
     * Display switches read on each draw; MainActivity loads them from its preferences after
     * inflation and saves them when it is destroyed.
     */
    public boolean hudMode = false, landscapeMode = false, milesDisplay = false, showAddress = false;

    /**
     * Drawn verbatim with no formatting or unit conversion here, so milesDisplay only changes the
     * unit label.
     */
    public String speed = "0.0", altitude = "0.0", latitude = "lat.", longitude = "lng.", satellites = "Unknown", status = "Closed.";

    public Location location;

    /**
     * Heading in degrees: the ring is drawn at (i - angle), so with angle 0 N sits at the top and
     * with angle 90 E does.
     */
    public int angle = 0;
    public String address = "";

    public HudView(Context context) {
        super(context);
        init();
    }

    public HudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dateFormatHHMM.setTimeZone(TimeZone.getDefault());
        dateFormatAMPM.setTimeZone(TimeZone.getDefault());

        // Defaults used when no stored choice is applied; MainActivity's onCreate overwrites both.
        landscapeMode = true;
        showAddress = true;

        // Loaded once and reused for every text style below through Typeface.create.
        clockFont = Typeface.createFromAsset(getContext().getAssets(), "Clockopia.ttf");
    }

    private float scale = 1.0f;

    @Override
    public void onDraw(Canvas canvas) {
        int compassRadius, centerX, centerY;
        Paint paint;

        // Initialize Canvas
        if (landscapeMode) {
            // Landscape allocates the bitmap with its sides swapped, 1600 wide and 960 high; the
            // rotation further down turns it upright on the view.
            image = Bitmap.createBitmap(DEFAULT_HEIGHT, DEFAULT_WIDTH, Bitmap.Config.ARGB_8888);
        } else {
            image = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
        }

        // Compass Size
        if (image.getWidth() > image.getHeight()) {
            // A quarter of the shorter side less 80: that side is 960 in either orientation,
            // giving 240 - 80 = 160.
            compassRadius = image.getHeight() / 4;
        } else {
            compassRadius = image.getWidth() / 4;
        }
        compassRadius -= 80;

        // Compass Position
        if (landscapeMode) {
            // Landscape puts the centre at (220, 240), near the top left; portrait puts it at
            // (220, 750), which is half of 1600 less 50.
            centerX = compassRadius + 60;
            centerY = compassRadius + 80;
        } else {
            centerX = compassRadius + 60;
            centerY = image.getHeight() / 2 - 50;
        }

        // Prepare image canvas
        Canvas imageCanvas = new Canvas(image);
        // Every frame starts from a new black bitmap, so nothing from the previous frame remains.
        imageCanvas.drawColor(Color.BLACK);

        // Draw direction ticks
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.Orange));

        // 72 ticks, one every 5 degrees, each running inward from the rim: cardinal ticks are 30
        // long at width 8, the 45-degree ones 20 at width 5, the rest 10 at width 2.
        for (int i = 0; i < 360; i += 5) {
            int startX, startY, endX, endY;
            // Screen y grows downward, so rising angles turn clockwise from the +x axis;
            // subtracting the heading turns the whole ring against it.
            double angle = toRadian * (i - this.angle);
            if (i == 0 || i == 90 || i == 180 || i == 270) {
                startX = centerX + (int) (compassRadius * Math.cos(angle));
                startY = centerY + (int) (compassRadius * Math.sin(angle));
                endX = centerX + (int) ((compassRadius - 30) * Math.cos(angle));
                endY = centerY + (int) ((compassRadius - 30) * Math.sin(angle));
                paint.setStrokeWidth(8);
            } else if (i == 45 || i == 135 || i == 225 || i == 315) {
                startX = centerX + (int) (compassRadius * Math.cos(angle));
                startY = centerY + (int) (compassRadius * Math.sin(angle));
                endX = centerX + (int) ((compassRadius - 20) * Math.cos(angle));
                endY = centerY + (int) ((compassRadius - 20) * Math.sin(angle));
                paint.setStrokeWidth(5);
            } else {
                startX = centerX + (int) (compassRadius * Math.cos(angle));
                startY = centerY + (int) (compassRadius * Math.sin(angle));
                endX = centerX + (int) ((compassRadius - 10) * Math.cos(angle));
                endY = centerY + (int) ((compassRadius - 10) * Math.sin(angle));
                paint.setStrokeWidth(2);
            }
            imageCanvas.drawLine(startX, startY, endX, endY, paint);
        }

        // Draw North, East, West, South
        paint.setColor(getResources().getColor(R.color.Gold));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(clockFont, Typeface.NORMAL));

        paint.setTextSize(40);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this is minus half the text height; subtracting it moves the
        // baseline down so each letter is centred on its computed point instead of sitting above
        // it.
        int baseLine = (int) (fm.ascent + fm.descent) / 2;
        // Letters sit 30 beyond the rim at the same rotated angles as the ticks: E at 0, S at 90,
        // W at 180 and N at 270, each minus angle.
        imageCanvas.drawText("E", centerX + (int) ((compassRadius + 30) * Math.cos(toRadian * (0 - angle))), centerY + (int) ((compassRadius + 30) * Math.sin(toRadian * (0 - angle))) - baseLine, paint);
        imageCanvas.drawText("S", centerX + (int) ((compassRadius + 30) * Math.cos(toRadian * (0 - angle + 90))), centerY + (int) ((compassRadius + 30) * Math.sin(toRadian * (0 - angle + 90))) - baseLine, paint);
        imageCanvas.drawText("W", centerX + (int) ((compassRadius + 30) * Math.cos(toRadian * (0 - angle + 180))), centerY + (int) ((compassRadius + 30) * Math.sin(toRadian * (0 - angle + 180))) - baseLine, paint);
        imageCanvas.drawText("N", centerX + (int) ((compassRadius + 30) * Math.cos(toRadian * (0 - angle + 270))), centerY + (int) ((compassRadius + 30) * Math.sin(toRadian * (0 - angle + 270))) - baseLine, paint);

        // Intercardinal labels are smaller and placed 40 out; baseLine is recomputed because it
        // depends on the text size.
        paint.setTextSize(26);
        fm = paint.getFontMetrics();
        baseLine = (int) (fm.ascent + fm.descent) / 2;
        imageCanvas.drawText("SE", centerX + (int) ((compassRadius + 40) * Math.cos(toRadian * (0 - angle + 45))), centerY + (int) ((compassRadius + 40) * Math.sin(toRadian * (0 - angle + 45))) - baseLine, paint);
        imageCanvas.drawText("SW", centerX + (int) ((compassRadius + 40) * Math.cos(toRadian * (0 - angle + 135))), centerY + (int) ((compassRadius + 40) * Math.sin(toRadian * (0 - angle + 135))) - baseLine, paint);
        imageCanvas.drawText("NW", centerX + (int) ((compassRadius + 40) * Math.cos(toRadian * (0 - angle + 225))), centerY + (int) ((compassRadius + 40) * Math.sin(toRadian * (0 - angle + 225))) - baseLine, paint);
        imageCanvas.drawText("NE", centerX + (int) ((compassRadius + 40) * Math.cos(toRadian * (0 - angle + 315))), centerY + (int) ((compassRadius + 40) * Math.sin(toRadian * (0 - angle + 315))) - baseLine, paint);

        // Draw heading arrow
        paint.setStrokeWidth(1);
        paint.setColor(getResources().getColor(R.color.Crimson));
        // A fixed arrow pointing straight up (-90 degrees) whatever angle is: its tip is
        // compassRadius - 40 above the centre, and its two tail points lie 20 from the centre at
        // lower right (from -135) and lower left (from -45), with the path closing back at the
        // centre.
        Point[] arrowPoint = new Point[5];
        arrowPoint[0] = new Point(centerX, centerY);
        arrowPoint[1] = new Point((int) (centerX - 20 * Math.cos(toRadian * (-135))), (int) (centerY - 20 * Math.sin(toRadian * (-135))));
        arrowPoint[2] = new Point((int) (centerX + (compassRadius - 40) * Math.cos(toRadian * (-90))), (int) (centerY + (compassRadius - 40) * Math.sin(toRadian * (-90))));
        arrowPoint[3] = new Point((int) (centerX - 20 * Math.cos(toRadian * (-45))), (int) (centerY - 20 * Math.sin(toRadian * (-45))));
        arrowPoint[4] = new Point(centerX, centerY);
        Path headingArrow = new Path();
        headingArrow.moveTo(arrowPoint[0].x, arrowPoint[0].y);
        for (int i = 1; i < 5; i++) {
            headingArrow.lineTo(arrowPoint[i].x, arrowPoint[i].y);
        }
        // paint is still in its default FILL style here, so the arrow is filled; the switch to
        // STROKE comes only after it.
        headingArrow.setFillType(Path.FillType.EVEN_ODD);
        imageCanvas.drawPath(headingArrow, paint);
        paint.setColor(getResources().getColor(R.color.LightCoral));
        // A lighter stripe along the arrow's axis, from compassRadius - 60 to 10 pixels above the
        // centre.
        imageCanvas.drawLine(centerX + (int) ((compassRadius - 60) * Math.cos(toRadian * (-90))), centerY + (int) ((compassRadius - 60) * Math.sin(toRadian * (-90))), centerX + (int) (10 * Math.cos(toRadian * (-90))), centerY + (int) (10 * Math.sin(toRadian * (-90))), paint);

        // Draw compass circle
        paint.setColor(getResources().getColor(R.color.Orange));
        // Outline only, and drawn after the ticks and arrow so the ring lies on top of them.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        imageCanvas.drawCircle(centerX, centerY, compassRadius, paint);

        // Draw Labels
        paint.setColor(getResources().getColor(R.color.YellowGreen));
        // Back to FILL, otherwise all later text would be drawn as outlines.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(clockFont, Typeface.NORMAL));
        paint.setTextSize(40);
        if (landscapeMode) {
            // Landscape columns are measured from the right edge: width - 1080 is x = 520 in the
            // 1600-wide bitmap.
            imageCanvas.drawText("TIME", imageCanvas.getWidth() - 1080, 60, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            imageCanvas.drawText("ALTITUDE(METERS)", imageCanvas.getWidth() - 100, 60, paint);
        } else {
            imageCanvas.drawText("TIME", 20, centerY - 510, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            imageCanvas.drawText("ALTITUDE(METERS)", imageCanvas.getWidth() - 20, centerY - 510, paint);
        }

        // Draw Numbers
        paint.setColor(getResources().getColor(R.color.Yellow));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(clockFont, Typeface.BOLD));
        if (landscapeMode) {
            // The speed is right-aligned, so its digits grow leftward as the number gets longer.
            paint.setTextSize(350);
            imageCanvas.drawText(speed, imageCanvas.getWidth() - 100, 550, paint);
            paint.setTextSize(90);
            imageCanvas.drawText((milesDisplay ? "mi/h" : "km/h"), imageCanvas.getWidth() - 110, 700, paint);
        } else {
            paint.setTextSize(200);
            imageCanvas.drawText(speed, imageCanvas.getWidth() - 20, centerY, paint);
            paint.setTextSize(70);
            imageCanvas.drawText((milesDisplay ? "mi/h" : "km/h"), imageCanvas.getWidth() - 30, centerY + 150, paint);
        }

        // One instant feeds both formatters, so the hour and the AM/PM marker cannot disagree
        // across a boundary.
        now = new Date();

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(100);
        if (landscapeMode) {
            imageCanvas.drawText(altitude, imageCanvas.getWidth() - 100, 160, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            imageCanvas.drawText(dateFormatHHMM.format(now), imageCanvas.getWidth() - 1080, 160, paint);
            paint.setTextSize(52);
            // The marker's x is fixed (810 in landscape, 310 in portrait), not measured from the
            // width of the time text.
            imageCanvas.drawText(dateFormatAMPM.format(now), imageCanvas.getWidth() - 790, 160, paint);
        } else {
            imageCanvas.drawText(altitude, imageCanvas.getWidth() - 20, centerY - 400, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            imageCanvas.drawText(dateFormatHHMM.format(now), 20, centerY - 400, paint);
            paint.setTextSize(40);
            imageCanvas.drawText(dateFormatAMPM.format(now), 310, centerY - 400, paint);
        }

        // GPS info
        paint.setColor(getResources().getColor(R.color.Gold));
        paint.setTypeface(Typeface.create(clockFont, Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(40);
        if (landscapeMode) {
            imageCanvas.drawText(latitude, 20, 580, paint);
            imageCanvas.drawText(longitude, 20, 660, paint);
            imageCanvas.drawText(satellites, 20, 740, paint);
            if (showAddress)
                imageCanvas.drawText(address, imageCanvas.getWidth() - 1080, 820, paint);
        } else {
            if (showAddress)
                imageCanvas.drawText(address, 20, centerY + 380, paint);
            imageCanvas.drawText(latitude, 20, centerY + 520, paint);
            imageCanvas.drawText(longitude, 20, centerY + 600, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            imageCanvas.drawText(satellites, image.getWidth() - 20, centerY + 520, paint);
        }

        paint.setColor(getResources().getColor(R.color.Orange));
        if (landscapeMode)
            imageCanvas.drawText(status, 20, 820, paint);
        else
            imageCanvas.drawText(status, image.getWidth() - 20, centerY + 600, paint);

        if (landscapeMode) {
            // Turns the view canvas 90 degrees about (w/2, w/2), where w is the view width; a
            // point (x, y) drawn afterwards lands at (w - y, x), so the landscape bitmap's
            // 1600-pixel side runs down the view.
            canvas.rotate(90, canvas.getWidth() / 2, canvas.getWidth() / 2);
        }

        // Scaling to canvas
        int x = 0, y = 0;
        // The smaller of width/960 and height/1600, so the whole layout fits; for a 1080 by 1920
        // view, 1.125 and 1.2 give 1.125.
        scale = canvas.getWidth() / (float) DEFAULT_WIDTH;
        if (scale > canvas.getHeight() / (float) DEFAULT_HEIGHT) {
            scale = canvas.getHeight() / (float) DEFAULT_HEIGHT;
        }
        canvas.scale(scale, scale);
        // Offsets centre the bitmap on the leftover axis and are divided by scale because the
        // canvas is already scaled; for a 1080 by 1920 view, landscape gives x = (1920 - 1800) / 2
        // / 1.125 = 53 and y = 0, while portrait gives x = 0 and y = 53.
        if (landscapeMode) {
            // Canvas is rotated, so the axes are swapped
            x = (int) ((canvas.getHeight() - scale * DEFAULT_HEIGHT) / 2 / scale);
            y = (int) ((canvas.getWidth() - scale * DEFAULT_WIDTH) / 2 / scale);
        } else {
            x = (int) ((canvas.getWidth() - scale * DEFAULT_WIDTH) / 2 / scale);
            y = (int) ((canvas.getHeight() - scale * DEFAULT_HEIGHT) / 2 / scale);
        }

        if (!hudMode) {
            canvas.drawBitmap(image, x, y, new Paint(Paint.ANTI_ALIAS_FLAG));
            // Requesting another draw from inside onDraw keeps the view redrawing continuously,
            // which is how new field values and the ticking clock appear.
            invalidate();
        } else {
            Matrix matrixFlip = new Matrix();
            // A y scale of -1 mirrors the bitmap top to bottom; createBitmap applies the matrix
            // and returns the flipped copy, which is drawn at the same offsets.
            matrixFlip.preScale(1, -1);
            imageHUD = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrixFlip, false);
            canvas.drawBitmap(imageHUD, x, y, new Paint(Paint.ANTI_ALIAS_FLAG));
            invalidate();
        }
    }
}
