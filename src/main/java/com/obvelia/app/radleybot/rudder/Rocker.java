/*
 * An on-screen joystick drawn on a transparent SurfaceView placed over other views. Touches move a
 * knob inside a circle around the view's center; the offset is mapped to two values from 0 to 254,
 * with 127 at rest, passed to the OnRockerMoveListener, and the view is redrawn after each event.
 * On release or cancel the knob snaps back, and stopCarTask is posted on a Handler 120 ms later; a
 * new move removes it first. surfaceCreated must run before touches, because it sets the center
 * and creates that Handler.
 */
package com.obvelia.app.radleybot.rudder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

public class Rocker extends SurfaceView implements Callback {
    private final String tag = "Rocker";

    /**
     * Set once the surface is destroyed; surfaceCreated does not clear it again.
     */
    public boolean  destroyed = false;

    Handler handler;
    private SurfaceHolder holder;
    private Paint paint;
    private Point center = new Point(0, 0);
    private Point knobPosition;
    private int knobRadius = 30;
    private int wheelRadius = 120;
    Bitmap knobImage;
    Bitmap wheelImage;
    private Context context;
    /**
     * Half of the output span: each axis goes from 0 to 2 * 127 = 254, and 127 means centered.
     */
    double maxValue = 127.0;
    /**
     * Output units per pixel of knob travel, set in the constructor after the radii are in pixels.
     */
    double scale = 0;
    int counter = 0;
    /**
     * Top-left region, in raw screen coordinates, where a touch outside the knob's circle is
     * passed on instead of steering.
     */
    private int backAreaX;
    private int backAreaY;

    private Runnable stopCarTask = new RockerResetTask(this);

    public void stopCar() {
        Log.d("Rocker", "@@@!!! stopCar");
        handler.postDelayed(stopCarTask, 120);
    }

    public void setBackArea(int x, int y) {
        backAreaX=x;
        backAreaY=y;
    }

    public Rocker(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // The context must be a ContextThemeWrapper, such as an Activity; any other context throws
        // ClassCastException here.
        final ContextThemeWrapper context2 = (ContextThemeWrapper) context;
        wheelRadius = DensityUtil.dpToPx(context2, wheelRadius);
        knobRadius = DensityUtil.dpToPx(context2, knobRadius);
        // Radii are in dp until converted here; at density 2 they become 240 and 60 px, leaving
        // 180 px of travel, so scale is 127 / 180, about 0.706.
        scale = maxValue / (wheelRadius - knobRadius);
        Log.d(tag, "customer scale: " + scale);
        Log.e("TAG", "Wheel Radius1 = " + wheelRadius);
        Log.e("TAG", "Rudder Radius1 = " + knobRadius);
        setKeepScreenOn(true);
        holder = getHolder();
        holder.addCallback(this);

        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        knobPosition = new Point(center);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);



    }

    public void setWheelImage(Bitmap bitmap) {
        wheelImage = Bitmap.createScaledBitmap(bitmap, wheelRadius * 2, wheelRadius * 2, true);
    }

    public void setOnControlListener(OnRockerMoveListener onControlListener) {
        listener = onControlListener;
    }

    public void setKnobImage(Bitmap bitmap) {
        knobImage = Bitmap.createScaledBitmap(bitmap, knobRadius * 2, knobRadius * 2, true);
    }

    public boolean onTouchEvent(MotionEvent event) {
        float Ox = center.x;
        float Oy = center.y;
        float tx = event.getX();
        float ty = event.getY();
        double centerDistance = Math.sqrt(Math.pow(Ox - tx, 2.0d) + Math.pow(Oy - ty, 2.0d));
        int l = (int) centerDistance;
        Canvas canvas = null;
        Log.d(tag, "distance: " + l + " X:" + event.getX() + ", Y:" + event.getY() + " rawX:" + event.getRawX() + " rawY:" + event.getRawY() + " action: " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            // The knob's center may travel up to wheelRadius - knobRadius from the middle, so the
            // knob stays inside the wheel.
            if (l <= wheelRadius - knobRadius) {
                this.knobPosition.set((int) event.getX(), (int) event.getY());
            } else {
                // Returning false leaves the event unconsumed, with no redraw and no listener
                // call.
                if (event.getRawX() < backAreaX && event.getRawY() < backAreaY) {
                    Log.d(tag, "back area is click");
                    return false;
                }
                // Keep the knob on the edge of its allowed circle, in the direction of the touch point
                Point touchPoint = new Point((int) event.getX(), (int) event.getY());
                int radius = this.wheelRadius - this.knobRadius;
                float dx = touchPoint.x - this.center.x;
                float dy = touchPoint.y - this.center.y;
                // acos gives only 0 to pi, so the sign comes from whether the touch is above the
                // center; a touch straight above gives -pi/2 and puts the knob radius px above the
                // center. This branch runs only beyond radius, so the divisor is never zero.
                float angle = (float) Math.acos(dx / (float) Math.sqrt(dy * dy + dx * dx));
                float signedAngle = (touchPoint.y < this.center.y ? -1 : 1) * angle;
                this.knobPosition = new Point(this.center.x + (int) (radius * Math.cos(signedAngle)),
                        (int) (radius * Math.sin(signedAngle)) + this.center.y);
            }
            int newX = knobPosition.x - this.center.x;
            int newY = this.center.y - knobPosition.y;
            // Y is flipped so that up is positive, and the +0.5 or -0.5 rounds away from zero
            // before the shift by 127: at 0.706 per px, 180 px right gives 254, 180 px left gives
            // -0.5, which truncates to 0, and the center gives 127.
            newX = (knobPosition.x >= this.center.x) ? (int) (newX * scale + 0.5 + maxValue) : (int) (newX * scale - 0.5 + maxValue);
            newY = (this.center.y >= knobPosition.y) ? (int) (newY * scale + 0.5 + maxValue) : (int) (newY * scale - 0.5 + maxValue);
            Log.d(tag, "newX: " + newX + " newY: " + newY);

            if (listener != null) {
                // Removing the pending stop keeps a stop from a recent release from cutting into a
                // new drag.
                handler.removeCallbacks(stopCarTask);
                listener.onMove(newX, newY);
            }
        }
        // A cancelled gesture ends like a release: the knob goes back and the car stops.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.knobPosition = new Point(this.center);
            // Removed before posting, so only one stop is pending after repeated releases.
            handler.removeCallbacks(stopCarTask);
            counter = 0;
            handler.postDelayed(stopCarTask, 120);

        }
        try {
            canvas = this.holder.lockCanvas();
            // No canvas means the surface is not ready; the event still counts as handled, and the
            // knob is drawn at its new place on the next event.
            if (canvas == null) {
                Log.d(tag, "!!@@@!!! attention canvas is null");
                if (canvas != null) {
                    this.holder.unlockCanvasAndPost(canvas);
                }
                return true;
            }
            canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            if (this.wheelImage != null) {
                canvas.drawBitmap(this.wheelImage, this.center.x - wheelRadius, this.center.y - wheelRadius, this.paint);
            } else {
                this.paint.setColor(Color.CYAN);
                canvas.drawCircle(this.center.x, this.center.y, wheelRadius, this.paint);
            }
            if (this.knobImage != null) {
                canvas.drawBitmap(this.knobImage, knobPosition.x - knobRadius, knobPosition.y - knobRadius, this.paint);
            } else {
                this.paint.setColor(Color.RED);
                canvas.drawCircle(knobPosition.x, knobPosition.y, knobRadius, this.paint);
            }

            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
        } catch (Throwable th) {
            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
            throw th;
        }
        return true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = null;
        Log.d(tag, "surfaceCreated");
        // The Handler binds to the thread running this callback; stopCar and touch handling use
        // it, so they need the surface created first.
        handler = new Handler();
        int width = getWidth();
        int height = getHeight();
        Log.e("Surface View", "Width = " + width + " Height = " + height);
        this.center = new Point(width / 2, height / 2);
        this.knobPosition = new Point(this.center);

        try {
            canvas = this.holder.lockCanvas();
            canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            if (this.wheelImage != null) {
                canvas.drawBitmap(this.wheelImage, this.center.x - wheelRadius, this.center.y - wheelRadius, this.paint);
            } else {
                this.paint.setColor(Color.CYAN);
                canvas.drawCircle(this.center.x, this.center.y, wheelRadius, this.paint);
            }
            if (this.knobImage != null) {
                canvas.drawBitmap(this.knobImage, this.knobPosition.x - knobRadius, this.knobPosition.y - knobRadius, this.paint);
            } else {
                this.paint.setColor(Color.RED);
                canvas.drawCircle(this.knobPosition.x, this.knobPosition.y, knobRadius, this.paint);
            }

            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
        } catch (Throwable th) {
            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
            throw th;
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.destroyed = true;
    }

    /**
     * Set by setOnControlListener; without one, touches move and draw the knob but report nothing.
     */
    OnRockerMoveListener listener = null;

}
