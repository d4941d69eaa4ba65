/*
 * A simpler joystick view: a knob inside a fixed circle centered at (80, 80) px, with radii of 60
 * and 20 px that are not scaled by density. Touches only move the knob; a separate thread, started
 * and stopped by the surface callbacks, redraws the wheel and knob about every 30 ms while the
 * surface exists.
 */
package com.obvelia.app.radleybot.rudder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.obvelia.utils.AngleUtils;

public class Rudder extends SurfaceView implements Callback, Runnable {

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);

        setKeepScreenOn(true);
        holder = getHolder();
        holder.addCallback(this);
        // This thread is replaced in surfaceCreated, which starts the new one.
        drawThread = new Thread(this);

        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        knobPosition = new Point(center);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
    }

    public Rudder(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float Ox = center.x;
        float Oy = center.y;
        float tx = event.getX();
        float ty = event.getY();

        double centerDistance = Math.sqrt(Math.pow(Ox - tx, 2)
                + Math.pow(Oy - ty, 2));
        int l = (int) centerDistance;
        // A press that starts outside the wheel is ignored; a press inside changes nothing until
        // the first move.
        if (event.getAction() == MotionEvent.ACTION_DOWN && l > wheelRadius) {

        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Unlike Rocker, the knob's center may reach the wheel's edge itself, so half the
                // knob can stand outside the circle.
                if (l <= wheelRadius) {
                    knobPosition.set((int) event.getX(), (int) event.getY());
                } else {
                    Point centerPoint = new Point(center);
                    Point touchPoint = new Point((int) event.getX(), (int) event.getY());
                    int radius = wheelRadius;
                    float angle = AngleUtils.angleBetween(centerPoint, touchPoint);
                    // The knob goes to the rim, wheelRadius px from the center, at the angle
                    // AngleUtils.angleBetween gives for the touch.
                    int x = (int) (radius * Math.cos(angle));
                    int y = (int) (radius * Math.sin(angle));
                    Point point = new Point(centerPoint.x+x, centerPoint.y+y);
                    knobPosition = point;
                }

                if (listener != null) {
                    float angle = AngleUtils.angleBetween(center, new Point((int) event.getX(), (int) event.getY()));
                    int d = (int) Math.round(angle / Math.PI * 180);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Nothing is drawn here; the draw thread picks up the new knob position within
                // about 30 ms.
                knobPosition = new Point(center);


            }
        }
        return true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // A thread runs only once, so each new surface gets its own draw thread.
        stopped = false;
        drawThread = new Thread(this);
        drawThread.start();

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        stopped = true;
        // The surface may not be drawn on once this returns, so the draw thread is waited for.
        try {
            drawThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * volatile so that the draw thread sees the change made on the callback thread.
     */
    private volatile boolean stopped = false;

    public void run() {
        Canvas canvas = null;
        // One frame per pass: clear, cyan wheel, red knob, then about 30 ms of sleep, so at most
        // about 33 frames a second.
        while (!stopped) {
            try {
                canvas = holder.lockCanvas();
                canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
                paint.setColor(Color.CYAN);
                canvas.drawCircle(center.x, center.y, wheelRadius, paint);
                paint.setColor(Color.RED);
                canvas.drawCircle(knobPosition.x, knobPosition.y, knobRadius, paint);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Unlocked only when a canvas was obtained; a null canvas from lockCanvas makes
                // the drawing throw, which is caught and logged.
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixed in pixels; the view must be at least 140 px across (80 + 60) for the whole wheel to
     * show.
     */
    private Point center = new Point(80, 80);

    private Point knobPosition;

    private int knobRadius = 20;
    private int wheelRadius = 60;

    private OnRockerMoveListener listener = null;

    private SurfaceHolder holder;
    private Thread drawThread;
    private Paint paint;
}
