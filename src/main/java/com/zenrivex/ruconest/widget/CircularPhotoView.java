/*
 * Card that inflates a nested layout of two inner cards and an image, then keeps all three cards
 * circular. On each draw it sets each card's corner radius to half of its current width. Callers
 * set the photo through a bitmap, which Glide loads, or through a drawable, which is set directly.
 * clearImage restores the add-photo icon.
 */
package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.zenrivex.ruconest.R;

public class CircularPhotoView extends CardView {
	private final CardView cardViewInner;
	private final CardView cardViewBorder;
	private final ImageView imageView;

	public CircularPhotoView(Context context) {
		this(context, null);
	}

	public CircularPhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this card, and the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.circular_photo_layout, this, true);

		// The layout must contain these three ids. Because the fields are final, they are assigned
		// once here, and the draw code relies on them being set.
		cardViewInner = findViewById(R.id.cardViewInner);
		cardViewBorder = findViewById(R.id.cardViewWhite);
		imageView = findViewById(R.id.imgProfilePic);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Half the width makes a square card a circle. Integer division rounds down, so a width of
		// 101 gives a radius of 50.
		setRadius(getWidth() / 2);
		cardViewInner.setRadius(cardViewInner.getWidth() / 2);
		cardViewBorder.setRadius(cardViewBorder.getWidth() / 2);
		super.onDraw(canvas);
	}

	public void setImageBitmap(Bitmap bitmap) {
		// Glide does the loading, so the image may appear after this call returns, not at once.
		Glide.with(getContext()).load(bitmap).into(imageView);
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public void clearImage() {
		// Clearing shows the add-photo placeholder icon rather than leaving the image empty.
		imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.addprofilephoto_icon, null));
	}
}
