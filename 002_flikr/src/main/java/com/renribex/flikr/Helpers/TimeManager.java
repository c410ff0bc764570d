package com.renribex.flikr.Helpers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Turns real frame time into game time by multiplying the factors of all live effects. With no
 * effects, dt passes through unchanged.
 */
public class TimeManager {

	public enum DefaultTimeEffectFunctions{
		LinearFallOff
	}

	private final Array<TimeEffect> timeEffects = new Array<>();

	/**
	 *
	 * @param dt Real time that has passed
	 * @return Game time that has passed
	 */
	public float update(float dt){

		float timeEffectAccumulator = 1;

		// Runs in reverse so removeIndex does not skip the next effect. Factors stack: 0.5 and 0.4
		// give 0.2, so a 0.016 s frame becomes 0.0032 s.
		for(int i = timeEffects.size - 1; i >= 0; i--){
			timeEffectAccumulator *= timeEffects.get(i).update(dt);

			if(timeEffects.get(i).getEnd())
				timeEffects.removeIndex(i);
		}

		return dt * timeEffectAccumulator;
	}

	/**
	 * Adds a default time effect which remains at the starting time factor
	 * for the entirety of the duration
	 * @param duration Real time period in which the timeEffect lives
	 * @param initialTimeFactor Range from 0-1, represents how much time is slowed at the initial time of the effect
	 */
	public void addTimeEffect(float duration, float initialTimeFactor){
		// The cast picks this overload, since a bare null would match both the enum and the
		// function overloads.
		addTimeEffect(duration, initialTimeFactor, (TimeEffectFunction) null);
	}

	/**
	 * Adds a time effect with the given type over the given duration
	 * @param duration Real time period in which the timeEffect lives
	 * @param initialTimeFactor Range from 0-1, represents how much time is slowed at the initial time of the effect
	 * @param type Preset Time Function
	 */
	public void addTimeEffect(float duration, float initialTimeFactor, DefaultTimeEffectFunctions type){
		TimeEffectFunction function = null;

		// Switching on a null type throws, so type must not be null.
		switch (type){
			case LinearFallOff:
				function = new LinearFallOffTimeFunction();
				break;
		}

		addTimeEffect(duration, initialTimeFactor, function);
	}

	/**
	 * Adds a time effect with the given function over the given duration
	 * @param duration Real time period in which the timeEffect lives
	 * @param initialTimeFactor Range from 0-1, represents how much time is slowed at the initial time of the effect
	 * @param timeFunction Function governing the time factor along the duration of the effect
	 */
	public void addTimeEffect(float duration, float initialTimeFactor, TimeEffectFunction timeFunction){
		timeEffects.add(new TimeEffect(duration, initialTimeFactor, timeFunction));
	}


	private static class TimeEffect{

		final TimeEffectFunction timeFunction;
		final float duration;   		/* Real time between which the time slow should occur */
		float timeElapsed;          /* Real time elapsed since the time slow began */
		final float initialTimeFactor;
		boolean end;             /* Should the effect come to an end? */

		public TimeEffect(float duration, float initialTimeFactor, TimeEffectFunction timeFunction){
			this.duration = duration;
			this.initialTimeFactor = initialTimeFactor;
			this.timeElapsed = 0;
			this.end = false;

			if(timeFunction == null){
				// The lambda ignores its arguments and returns the captured starting factor for
				// the whole duration.
				this.timeFunction = (initialTimeFactor1, duration1, timeElapsed1) -> initialTimeFactor;
			} else {
				this.timeFunction = timeFunction;
			}
		}


		/**
		 * Handle local time logic independently
		 */
		public float update(float dt){

			// Advanced by real dt, so effects expire in real time however much they slow the game.
			this.timeElapsed += dt;

			// An expiring effect returns 1, the neutral factor, so it leaves the product
			// unchanged. A duration of 0 or less ends on the first update.
			if(timeElapsed >= duration){
				this.end = true;
				return 1;
			}

			return timeFunction.TimeFunction(initialTimeFactor, duration, timeElapsed);

		}
		public boolean getEnd(){
			return end;
		}

	}

	public static class LinearFallOffTimeFunction implements TimeEffectFunction{
		@Override
		public float TimeFunction(float initialTimeFactor, float duration, float timeElapsed) {
			// Moves from the starting factor to 1 at the end. Starting at 0.2 over 2 s, the factor
			// after 1 s is 0.6.
			return MathUtils.lerp(initialTimeFactor, 1, timeElapsed / duration);
		}
	}
}
