/*
 * Declares the input contract used by the game: keys, mouse buttons and mouse movement are each
 * given one bit so a whole frame's input fits in a single int. Implementations expose three such
 * masks, the cursor position and deltas, two clocks and switches for clearing and key input, and a
 * static helper formats a time in seconds for display.
 */
package com.renribex.flikr.InputController;

public interface ICI {
	
    /**
     * Each flag owns a distinct bit so inputs combine with | and are tested with &, e.g. W | D
     * gives 0x9.
     */
    static final int W 				= 0x00000001;
    static final int A 				= 0x00000002;
    static final int S 				= 0x00000004;
    static final int D 				= 0x00000008;
    static final int SPACE 			= 0x00000010;
    static final int ESCAPE 		= 0x00000020;
    static final int SHIFT_LEFT 	= 0x00000040;
    static final int LEFT 			= 0x00000080;
    static final int RIGHT 			= 0x00000100;
    static final int UP 			= 0x00000200;
    static final int DOWN 			= 0x00000400;
    static final int I 				= 0x00000800;
    static final int J 				= 0x00001000;
    static final int K 				= 0x00002000;
    static final int L 				= 0x00004000;
    static final int SHIFT_RIGHT 	= 0x00008000;
    static final int BACKSPACE 		= 0x00010000;
    static final int N 				= 0x00020000;
    static final int M 				= 0x00040000;
    static final int E 				= 0x00080000;
    static final int O 				= 0x00100000;
    static final int LEFT_CLICK 	= 0x00200000;
    static final int RIGHT_CLICK    = 0x00400000;
    static final int MOTION 		= 0x10000000;
    static final int LEFT_DRAG 	    = 0x20000000;
    static final int RIGHT_DRAG 	= 0x40000000;
    
    
    /**
     * DEBUG is the sign bit, so any mask containing it is a negative int; test it with & rather
     * than by comparing against zero.
     */
    static final int DEBUG 			= 0x80000000;
    
    /**
     * Seconds; the largest gap between two presses of the same input for the second press to count
     * as a double press.
     */
    static final float DOUBLE_THRESHOLD = 0.25f;
    
    public int getInputMask();
    
    public int getDoubleInputMask();
    
    public int getInstantMask();
    
    public float getMouseX();
    public float getMouseY();
    public float getMouseDX();
    public float getMouseDY();
    
    /**
     * Advances the clocks by dt and rebuilds the masks; getters report the state from the latest
     * call.
     */
    public void sync(float dt);
    
    public void forceClear(boolean clear);
    
    public float getTotalTime();
    
    public float getPlayTime();
    
    public void resetPlayTime();
    
    
    /**
     * Truncates to whole seconds before splitting, and minutes are not capped at an hour: 125.7
     * gives "02:05" and 3700 gives "61:40".
     */
    public static String getStringTime(float time) {
    	int secsTotal = (int) time;
    	int mins = secsTotal / 60;
    	int secs = secsTotal % 60;
    	return String.format("%02d:%02d", mins, secs);
    }
    
    
	public void allowKeyInput(boolean allow);
}
