/*
 * Animates two white rings that grow outward from the view's center, fade out, and restart. A
 * Timer task runs every 16 ms off the UI thread and updates radius and alpha. It then posts the
 * progress callback and invalidate through the activity, and onDraw reads those same fields to
 * draw both rings. setSize and setPadding must come before startWithDuration, which derives the
 * start radius and per-tick step from them.
 */
package jp.co.selsato.jrqapp.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

import app.util.LayoutUtil;

/**
 * 広がりながらフェードアウトする二重円のアニメーション表示
 */
public class ProgressCircleView extends View {

	// 外側の円の太さ
	float strokeWidth = 5f;

	// 内側の円の太さ
	float innerStrokeWidth = 2f;

	// 表示するサイズ
	float size = 0f;

	// アニメーションステップ
	float step = 0f;

	// 内側余白
	float padding = 0f;

	// 円の半径
	float radius = 0f;

	// 円の不透明度
	int alpha = 255;

	// フレームカウンタ
	int frameCount = 0;

	Activity activity;

	/**
	 * アニメーション更新用
	 */
	Timer timer;

	/**
	 * アニメーション更新コールバック
	 */
	OnUpdateListener updateListener;

	public ProgressCircleView(Activity context) {
		super(context);
		this.activity = context;
	}

	/**
	 * 停止
	 */
	public void stop() {
		// Expects timer to exist from an earlier startWithDuration. Cancelling stops further ticks
		// but leaves radius and alpha where they were.
		timer.cancel();
	}

	/**
	 * スタート
	 */
	public void start() {
		// Also expects an existing timer. radius and step are kept, so the animation continues
		// from its current state.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new ProgressTimerTask(), 0, 16);
	}

	/**
	 * 表示時間
	 * 
	 * @param duration
	 */
	public void startWithDuration(float duration) {
		// Each tick adds step to radius, so radius grows by padding over duration × 60 ticks of 16
		// ms. For example, padding 30 and duration 2 give step 0.25, and 120 ticks add 30.
		step = (padding / duration) / 60f;
		// The start radius leaves room for half the scaled outer stroke plus padding, so each
		// cycle grows by that much before the reset.
		radius = size / 2f - LayoutUtil.scale(strokeWidth, LayoutUtil.widthRatio) / 2 - padding;
		// Cancel any earlier timer first, so that only one task advances radius.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new ProgressTimerTask(), 0, 16);
	}

	/**
	 * 描画処理。
	 * 
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		Paint outerPaint = new Paint();
		outerPaint.setAntiAlias(true); //アンチエイリアス
		outerPaint.setColor(Color.WHITE); //塗りつぶす色
		outerPaint.setStrokeWidth(LayoutUtil.scale(strokeWidth, LayoutUtil.widthRatio)); //線の太さ
		outerPaint.setStyle(Paint.Style.STROKE); //塗り方
		outerPaint.setAlpha(alpha); //透明度

		Paint innerPaint = new Paint();
		innerPaint.setAntiAlias(true); //アンチエイリアス
		innerPaint.setColor(Color.WHITE); //塗りつぶす色
		innerPaint.setStrokeWidth(LayoutUtil.scale(innerStrokeWidth, LayoutUtil.widthRatio)); //線の太さ
		innerPaint.setStyle(Paint.Style.STROKE); //塗り方
		innerPaint.setAlpha(alpha);

		// 中心から半径分広げた矩形
		float w = size / 2f;
		float h = size / 2f;
		// A square of side 2 × radius centered on (size/2, size/2). drawArc over 360° draws it as
		// a full circle, and the inner ring is inset on every side by a scaled 20.
		float l = w - radius;
		float t = h - radius;
		float r = w + radius;
		float b = h + radius;
		float borderWidth = LayoutUtil.scaleExact(20f, LayoutUtil.widthRatio);
		RectF outerRect = new RectF();
		RectF innerRect = new RectF();
		outerRect.set(l, t, r, b);
		innerRect.set(l + borderWidth,
				t + borderWidth,
				r - borderWidth,
				b - borderWidth);
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		canvas.drawArc(outerRect, 0, 360,  false, outerPaint);
		canvas.drawArc(innerRect, 0, 360,  false, innerPaint);

	}


	class ProgressTimerTask extends TimerTask  {

		@Override
		public void run() {
			// 80%を超えたらフェードアウト
			if (size * 0.8 <= radius * 2.0f) {
				alpha = (int)((1 - radius * 2.0f / size)/0.2f * 255);
			}

			// 外周まで来たら開始位置に戻す
			if (size <= radius * 2.0f) {
				frameCount = 0;
				alpha = 255;
				radius = size / 2f - LayoutUtil.scale(strokeWidth, LayoutUtil.widthRatio) / 2 - padding;
			}

			activity.runOnUiThread(new Runnable() {
				public void run() {
					// progress is diameter over size. It is read on the UI thread when the
					// runnable runs, so it can already include this tick's step.
					if (updateListener != null) updateListener.onProgressChanged(radius * 2.0f / size);
					invalidate();
				}
			});
			frameCount++;
			radius += step;
		}
	}

	/**
	 * 内側余白
	 * 
	 * @param padding
	 */
	public void setPadding(float padding) {
		this.padding = padding;
	}

	/**
	 * サイズ
	 * 
	 * @param size
	 */
	public void setSize(int size) {
		this.size = size;
		ViewGroup.LayoutParams params = getLayoutParams();
		// The view must already have layout params, because they are changed in place. The new
		// size applies at the next layout pass.
		params.width=size;
		params.height = size;	
	}


	/**
	 * 進度更新コールバック
	 */
	public interface OnUpdateListener {
		void onProgressChanged(float progress);
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		this.updateListener = listener;
	}
}
