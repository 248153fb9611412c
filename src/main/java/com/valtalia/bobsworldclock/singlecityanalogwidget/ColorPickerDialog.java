package com.valtalia.bobsworldclock.singlecityanalogwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialog showing a grid of color swatches. Tapping one hands its color to the listener and closes
 * the dialog. The swatch matching the initial color (alpha ignored) gets a blue frame.
 */
public class ColorPickerDialog extends Dialog
{
	public interface OnColorSelectedListener
	{
		void onColorSelected(int color);
	}

	/**
	 * Every color is opaque (alpha FF): callers store Integer.toHexString(color) and read it back
	 * with Color.parseColor("#" + hex), which needs all eight hex digits.
	 */
	static final int[] COLORS = {
		0xFF000000, 0xFF444444, 0xFF888888, 0xFFCCCCCC, 0xFFFFFFFF,
		0xFFFF0000, 0xFFFF8800, 0xFFFFFF00, 0xFF00CC00, 0xFF006600,
		0xFF00CCCC, 0xFF0088FF, 0xFF0000FF, 0xFF8800FF, 0xFFFF00FF,
		0xFF800000, 0xFF804000, 0xFF808000, 0xFF004040, 0xFF000080 };
	static final int COLUMNS = 5;

	int initialColor;
	OnColorSelectedListener listener;

	public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener)
	{
		super(context);
		this.initialColor = initialColor;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Choose a colour");

		float density = getContext().getResources().getDisplayMetrics().density;
		int size = (int) (44 * density);
		int margin = (int) (4 * density);

		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);

		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++)
		{
			if (i % COLUMNS == 0)
			{
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row);
			}
			final int color = COLORS[i];

			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(color);
			if ((color & 0xFFFFFF) == (initialColor & 0xFFFFFF))
				swatch.setStroke((int) (3 * density), 0xFF2196F3);
			else
				swatch.setStroke((int) Math.max(1, density), 0xFF888888);

			View box = new View(getContext());
			box.setBackground(swatch);
			box.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null) listener.onColorSelected(color);
					dismiss();
				}
			});

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			row.addView(box, params);
		}
		setContentView(grid);
	}
}
