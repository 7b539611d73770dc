/*
 * Shows a dialog holding a bitmap pad sized from the screen, with three buttons wired in onCreate.
 * PaintView draws each finger move as a line onto its bitmap and records whether anything was
 * drawn. 确定 passes the pad's own bitmap, or null when nothing was drawn, to the listener and then
 * dismisses. 清除 repaints the bitmap white. 取消 only dismisses. The listener must not be null,
 * because 确定 calls it unconditionally.
 */
package com.peldatix.team.push.huawei;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.peldatix.team.R;

/**
 * Signature pad: 确定 hands the drawn signature as a Bitmap to the listener (null when nothing is
 * drawn), 清除 clears the pad, 取消 closes without calling back.
 */
public class WritePadDialog extends Dialog {
    private final DialogListener listener;
    private PaintView pad;

    public WritePadDialog(Context context, DialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.write_pad);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The pad is four fifths of the screen width by a third of its height; a 1080x1920 screen
        // gives 864x640. The view is added at exactly the bitmap's size, so touch coordinates map
        // one to one onto bitmap pixels.
        pad = new PaintView(getContext(), metrics.widthPixels * 4 / 5, metrics.heightPixels / 3);
        ((FrameLayout) findViewById(R.id.write_pad)).addView(pad, pad.bitmap.getWidth(), pad.bitmap.getHeight());

        findViewById(R.id.btn_pad_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.clear();
            }
        });
        findViewById(R.id.btn_pad_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the pad's own bitmap object, so any later drawing or
                // clearing of this pad changes what it holds.
                listener.refreshActivity(pad.drawn ? pad.bitmap : null);
                dismiss();
            }
        });
        findViewById(R.id.btn_pad_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Draws the finger's strokes onto a white bitmap.
     */
    private static class PaintView extends View {
        private final Paint paint = new Paint();
        private final Bitmap bitmap;
        private final Canvas canvas;
        /**
         * Becomes true on the first move and is reset only by clear; 确定 relies on it to recognise
         * an empty pad.
         */
        private boolean drawn;
        private float lastX;
        private float lastY;

        PaintView(Context context, int width, int height) {
            super(context);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(6);
            // A new ARGB_8888 bitmap is transparent, so clearing it here fills it with white
            // before the first stroke.
            clear();
        }

        void clear() {
            canvas.drawColor(Color.WHITE);
            drawn = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawBitmap(bitmap, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_MOVE draws, from the previous event's point to this one, so a tap
            // without movement leaves drawn false. For example, DOWN at (10,10) then MOVE to
            // (120,60) draws one segment between those points.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                canvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint);
                drawn = true;
                invalidate();
            }
            // Every event, DOWN included, updates the last point, so a new stroke starts where the
            // finger touched instead of joining the end of the previous stroke.
            lastX = event.getX();
            lastY = event.getY();
            // Returning true for ACTION_DOWN is what makes the view receive the MOVE events that
            // follow.
            return true;
        }
    }
}
