package com.renribex.flikr.Helpers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.SpriteSheet;

/**
 * Fixed-size ring buffer of recorded frames drawn as fading copies. The newest frame gets trail
 * index 0, and older frames count up from there. maxTrailLength must be at least 1, since adding
 * or drawing indexes slot 0 and beyond.
 */
public class AfterImageTrail {

	private final AfterImage[] trail;
	private final TrailFunction colorFunction;
	private int mostRecentTrailIndex;
	private boolean reachedFullLength;

	private final boolean hasLifeTime;
	private final float trailLifeTime;

	private final TrailDrawMode drawMode;

	private final Color initialColor;


	public enum TrailDrawMode {
		SpriteSheet,
		Texture
	}

	public AfterImageTrail(int maxTrailLength, TrailDrawMode drawMode, boolean hasLifeTime, float lifeTime) {
		this(maxTrailLength, drawMode, hasLifeTime, lifeTime, null);
	}

	public AfterImageTrail(int maxTrailLength, TrailDrawMode drawMode, boolean hasLifeTime, float lifeTime, TrailFunction colorFunction) {
		this.drawMode = drawMode;
		this.hasLifeTime = hasLifeTime;
		this.trailLifeTime = lifeTime;
		this.initialColor = new Color();

		this.trail = new AfterImage[maxTrailLength];


		// One subclass per mode. The addFrame overload for the other mode reaches the base class's
		// empty setFrame and stores nothing.
		for (int i = 0; i < trail.length; i++) {
			switch (drawMode){
				case Texture:			trail[i] = new TextureAfterImage();
				break;
				case SpriteSheet:		trail[i] = new SpriteSheetAfterImage();
				break;
			}

		}

		if (colorFunction == null) {
			this.colorFunction = new DefaultFunction();
		} else {
			this.colorFunction = colorFunction;
		}
	}


	/**
	 * Without a lifetime, after-images never expire and stay active from construction.
	 */
	public void update(float dt) {
		if (hasLifeTime)
			for (AfterImage afterImage : trail)
				afterImage.update(dt);
	}

	public void draw(SpriteBatch batch) {

		// Each after-image sets its own tint, so the caller's color is saved here and restored
		// after drawing.
		initialColor.set(batch.getColor());

		int trailIndex = 0;

		// Walk from the most recent frame back to the oldest, wrapping around once the buffer is full
		for (int i = mostRecentTrailIndex; i >= 0; i--) {
			trail[i].draw(batch, trailIndex);
			trailIndex++;
		}

		// Once wrapped, the slots above the newest hold the older frames. With 4 slots and the
		// newest at 1, the draw order is 1, 0, 3, 2.
		if (reachedFullLength) {
			for (int i = trail.length - 1; i > mostRecentTrailIndex; i--) {
				trail[i].draw(batch, trailIndex);
				trailIndex++;
			}
		}

		batch.setColor(initialColor);
	}

	/**
	 * Add a frame to the asset trail.
	 * @param asset Asset to copy over to a vacant slot on the trail
	 */
	public void addFrame(SpriteSheet asset, Affine2 affine) {
		assert drawMode != TrailDrawMode.Texture;

		// The index advances before writing, so the new frame overwrites the oldest slot.
		handleIndices();
		handleLifeTime();

		trail[mostRecentTrailIndex].setFrame(asset, affine);
	}

	/**
	 * Add the necessary parameters to a trail
	 */
	public void addFrame(Texture texture, float textureCornerX, float textureCornerY,
	                     float originX, float originY,
	                     float width, float height,
	                     float scaleX, float scaleY,
	                     float rotation,
	                     int srcX, int srcY,
	                     int srcWidth, int srcHeight,
	                     boolean flipX, boolean flipY) {

		assert drawMode != TrailDrawMode.SpriteSheet;

		handleIndices();
		handleLifeTime();

		trail[mostRecentTrailIndex].setFrame(texture, textureCornerX, textureCornerY,
				originX, originY,
				width, height,
				scaleX, scaleY,
				rotation,
				srcX, srcY,
				srcWidth, srcHeight,
				flipX, flipY);

	}

	private void handleLifeTime() {
		if (hasLifeTime) {
			trail[mostRecentTrailIndex].isActive = true;                //Fresh Start
			trail[mostRecentTrailIndex].lifeTime = trailLifeTime;       //Reset lifetime
		}
	}

	private void handleIndices() {
		mostRecentTrailIndex++;
		if (mostRecentTrailIndex >= trail.length) {
			mostRecentTrailIndex = 0;
			reachedFullLength = true;
		}
	}

	/**
	 * Only rewinds the indices. Stored frames and their lifetimes remain, so slot 0 is still drawn
	 * until it is overwritten.
	 */
	public void reset() {
		mostRecentTrailIndex = 0;
		reachedFullLength = false;
	}








	private class TextureAfterImage extends AfterImage {

		Texture texture;
		float x, y;
		float originX, originY;
		float width, height;
		float scaleX, scaleY;
		float rotation;
		int srcX, srcY;
		int srcWidth, srcHeight;
		boolean flipX, flipY;

		@Override
		void setFrame(Texture texture, float textureCornerX, float textureCornerY, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation, int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
			// Only the reference is kept, so the texture must stay alive while it is in the trail.
			this.texture = texture;
			this.x = textureCornerX;
			this.y = textureCornerY;
			this.originX = originX;
			this.originY = originY;
			this.width = width;
			this.height = height;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.rotation = rotation;
			this.srcX = srcX;
			this.srcY = srcY;
			this.srcWidth = srcWidth;
			this.srcHeight = srcHeight;
			this.flipX = flipX;
			this.flipY = flipY;
		}

		@Override
		void draw(SpriteBatch batch) {
			batch.draw(texture, x, y, originX, originY, width, height, scaleX, scaleY, rotation, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
		}
	}
	private class SpriteSheetAfterImage extends AfterImage{

		final SpriteSheet animation;
		final Affine2 transform;

		public SpriteSheetAfterImage(){
			animation = new SpriteSheet();
			transform = new Affine2();
		}

		@Override
		void setFrame(SpriteSheet asset, Affine2 affine) {
			animation.set(asset);
			transform.set(affine);
		}

		@Override
		void draw(SpriteBatch batch) {
			batch.draw(animation, transform);
		}
	}

	/**
	 * Non-static so it can read the trail's colorFunction and trailLifeTime.
	 */
	private abstract class AfterImage {
		boolean isActive = true;
		float lifeTime;

		void update(float dt) {
			if (isActive) {
				lifeTime -= dt;

				// The comparison is strict, so a frame with exactly zero lifetime left is still
				// drawn.
				if(lifeTime < 0) {
					isActive = false;
				}
			}
		}

		void draw(SpriteBatch batch, int trailIndex) {
			if (!isActive)
				return;

			// The ratio runs from 1 when a frame is added down to 0. With the default function,
			// 0.15 left of 0.3 gives alpha 0.5.
			batch.setColor(colorFunction.trailColor(lifeTime / trailLifeTime, trailIndex));

			draw(batch);
		}

		abstract void draw(SpriteBatch batch);

		void setFrame(Texture texture, float textureCornerX, float textureCornerY,
		                     float originX, float originY,
		                     float width, float height,
		                     float scaleX, float scaleY,
		                     float rotation,
		                     int srcX, int srcY,
		                     int srcWidth, int srcHeight,
		                     boolean flipX, boolean flipY) {}

		void setFrame(SpriteSheet asset, Affine2 affine) {}
	}

	private static class DefaultFunction implements TrailFunction {

		/**
		 * One Color is reused for every call, so the returned value is overwritten by the next
		 * call.
		 */
		Color color = new Color();

		@Override
		public Color trailColor(float lifetimeRatio, int trailIndex) {
			return color.set(1,1,1,lifetimeRatio);
		}
	}




}
