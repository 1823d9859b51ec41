/*
 * Animates one bitmap drifting horizontally across a full-size view. move starts a background
 * thread running run, which shifts the bitmap one pixel every sleepTime milliseconds and sends a
 * message that makes the handler invalidate the view so onDraw repaints. Once the bitmap has fully
 * left the view, the thread stops and recycles it, after which onDraw draws nothing. Both the draw
 * and the recycle check lock on the view so a bitmap is not recycled in the middle of a draw.
 */
package arn.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import arn.utils.WeakHandler;

public class FloatCloudyView extends View implements Runnable {
    private Bitmap bitmap;
    private int left;
    private final static int dx = 1;//每次移动的距离
    private int top;
    private int sleepTime;//移动的时间间隔
    /**
     * Cleared only by run itself when the bitmap leaves the view.
     */
    private boolean running = true;//线程一直在执行吗
    private WeakHandler handler;
    private boolean toRight;
    public FloatCloudyView(Context context, int resid, int left, int top, int sleepTime,boolean toRight) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bitmap = BitmapFactory.decodeResource(getResources(), resid);
        this.top = top;
        this.sleepTime = sleepTime;
        this.toRight=toRight;
        if(toRight)
        {
            // Moving right starts fully off the left edge and ignores the given left; a
            // 120-pixel-wide bitmap starts at -120.
            this.left=-bitmap.getWidth();
        }
        else
            this.left = left;

        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Invalidating schedules onDraw with the latest left value.
                invalidate();
                return false;
            }
        });
    }

    public void move() {
        new Thread(this).start();// 启动该线程
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            if (bitmap != null)
                canvas.drawBitmap(bitmap, left, top, null);// 画出当前云朵
        }
    }

    @Override
    public void run() {
        while (running) {
            if(toRight)
            {
                synchronized (this) {
                    // Stops once the left edge passes the view's width, so the whole bitmap is off
                    // the right side.
                    if(bitmap!=null&&left>this.getWidth())
                    {
                        //停止该线程
                        running=false;
                        bitmap.recycle();
                        bitmap=null;
                        break;
                    }
                }
                //左右移动
                left+=dx;
            }
            else {
                synchronized (this) {
                    // Stops once left is below minus the bitmap width, so the whole bitmap is off
                    // the left side.
                    if (bitmap != null && left < -bitmap.getWidth()) {
                        //停止该线程
                        running = false;
                        bitmap.recycle();
                        bitmap = null;
                        break;
                    }
                }
                //左右移动
                left -= dx;
            }
            //通知UI线程更新UI
            handler.sendEmptyMessage(0);
            try {
                // Speed is one pixel per interval; a sleepTime of 20 ms gives about 50 pixels per
                // second.
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
