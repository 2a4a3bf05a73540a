/*
 * Text view that, once laid out with exact width and height, rewrites its own text with hard line
 * breaks placed where each line would overflow the inner width. The split is recomputed on every
 * qualifying measure pass and can be switched off with setAutoSplitEnabled.
 */
package com.cylerix.android.keepdrop.clean.cleantrash.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoSplitTextView extends AppCompatTextView {
	/**是否自动显示文字***/
	private boolean mEnabled = true;

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param enabled
	 *            设置自动显示开关
	 */
	public void setAutoSplitEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		// Splitting waits until a first layout has given a positive size, because the available
		// width comes from getWidth.
		if (widthSpecMode == MeasureSpec.EXACTLY
				&& heightSpecMode == MeasureSpec.EXACTLY
				&& getWidth() > 0
				&& getHeight() > 0
				&& mEnabled)
		{
			String text = autoSplitText(this);
			if (!TextUtils.isEmpty(text))
				setText(text);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 切割文字达到自动换行切割效果
	 *
	 * @param tv
	 * @return
	 */
	private String autoSplitText(final TextView tv) {
		final String rawText = tv.getText().toString(); // 原始文本
		final Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
		final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); // 控件可用宽度

		// 将原始文本按行拆分
		String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
		StringBuilder sbNewText = new StringBuilder();
		for (String rawTextLine : rawTextLines)
		{
			if (tvPaint.measureText(rawTextLine) <= tvWidth) {
				// 如果整行宽度在控件可用宽度之内，就不处理了
				sbNewText.append(rawTextLine);
			}
			else {
				// 如果整行宽度超过控件可用宽度，则按字符测试，超过可用宽度则按此处换行
				float lineWidth = 0;
				for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
					char ch = rawTextLine.charAt(cnt);
					float chWidth = tvPaint.measureText(String.valueOf(ch));
					lineWidth += chWidth;
					// The lineWidth == chWidth case places a character that alone exceeds the
					// width; without it that character would be retried forever. Example: width
					// 100 with 30-pixel characters gives 30, 60, 90, then 120 breaks the line, and
					// the fourth character is retried from 0.
					if (lineWidth <= tvWidth || lineWidth == chWidth) {
						sbNewText.append(ch);
					} else {
						sbNewText.append("\n");
						lineWidth = 0;
						--cnt;
					}
				}
			}
			sbNewText.append("\n");
		}

		// 把结尾多余的\n去掉
		if (!rawText.endsWith("\n")) {
			sbNewText.deleteCharAt(sbNewText.length() - 1);
		}

		return sbNewText.toString();
	}
}
