/*
 * Polls the libGDX keyboard and mouse on each sync call and packs the result into three masks:
 * inputs held down, inputs first pressed this frame, and inputs pressed again within
 * DOUBLE_THRESHOLD of their previous press. sync advances both clocks, zeroes the masks, reads
 * keys only while key input is allowed, always reads the mouse, and then applies any forced clear.
 * Press times and the last cursor position survive between calls; the double-press check and the
 * mouse deltas depend on them. One shared instance is handed out by getInstance.
 */
package com.renribex.flikr.InputController;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;

/**
 * Controller in charge of reading inputs from the keyboard and mouse, and 
 * storing the state of inputs into an int. This allows inputs to be packaged
 * together to be easily parsed and stored in Actions or replays. 
 */

public class InputController implements ICI {

	/**
	 * Bit set for every key or button that is down at the latest sync, plus the motion or drag
	 * bits.
	 */
	private int inputBitMask;
	/**
	 * Bits for inputs just pressed whose previous press came at most DOUBLE_THRESHOLD seconds
	 * earlier by totalTime.
	 */
	private int doubleInputBitMask;
	/**
	 * Bits only for inputs that went down during the latest sync, not for ones still being held.
	 */
	private int instantBitMask;
	/**
	 * Last press time per tracked input: slots 0 to 20 are keys in the order readKeyBoard checks
	 * them, 21 is the left click and 22 the right click.
	 */
	private float[] inputTimes = new float[23];
	    
    /**
     * Cursor position from the previous sync, kept so readMouse can derive deltas and detect
     * movement.
     */
    private float mouseX;
    private float mouseY;
    private float mouseDX;
    private float mouseDY;
    
    /**
     * totalTime is never reset and drives the double-press timing, so resetPlayTime does not
     * disturb double presses.
     */
    private float totalTime;
    private float playTime;
    
    private boolean clear;
    
    /**
     * When false, keys add no bits and their press times are not updated; the mouse is still read.
     */
    private boolean allowKeyInput = true;

    
    /**
     * "../" when a levels directory exists one level above the local storage root, otherwise
     * empty; evaluated once when the class loads.
     */
    public static String prefix = Gdx.files.local("../levels").exists() ? "../" : "";
    
  //SINGLETON
    
    private static InputController controller;
    
    /**
     * Creates the instance on first call; the private constructor leaves this as the only way to
     * get one.
     */
    public static InputController getInstance() {
        if (controller == null) {
        	controller = new InputController();
        }
    	return controller;
    }

    private InputController() {    }
    
    @Override
	public int getInputMask() {
    	return inputBitMask;
    }

	@Override
	public int getDoubleInputMask() {
		return doubleInputBitMask;
	}
	
	@Override
	public int getInstantMask() {
		return instantBitMask;
	}

    @Override
    public float getMouseX() { return mouseX; }

    @Override
    public float getMouseY() { return mouseY; }

    @Override
    public float getMouseDX() { return mouseDX; }

    @Override
    public float getMouseDY() { return mouseDY; }

    @Override
    public void sync(float dt) {
    	// Clocks advance before reading, so press times stamped during this call use the updated
    	// totalTime.
    	totalTime += dt;
    	playTime  += dt;
    		
    	// Masks are rebuilt from scratch on each call; only press times and the cursor position
    	// carry over.
    	inputBitMask = 0;
    	doubleInputBitMask = 0;
    	instantBitMask = 0;
    		
	    if (allowKeyInput) readKeyBoard();
	    readMouse();
	    
	    // This clear runs after reading, so a forced clear still records press times and updates
	    // the mouse position and deltas. Only an Escape press is kept, so a pause can be undone.
	    // It stays in effect until forceClear(false) is called.
	    if (clear) {
	    	inputBitMask = doubleInputBitMask = 0;
	    	instantBitMask &= ESCAPE;
	    }
    }
	    
    @Override
    public void forceClear(boolean clear) {
    	this.clear = clear;
    }
	    
    @Override
    public float getTotalTime() {
    	return totalTime;
    }
    
    @Override
    public float getPlayTime() {
    	return playTime;
    }
    
    @Override
    public void resetPlayTime() {
    	playTime = 0;
    }
    
    @Override 
    public void allowKeyInput(boolean allow) {
    	this.allowKeyInput = allow;
    }
    
    /**
     * Held keys are OR'd into the held mask first, then just-pressed keys fill the instant and
     * double masks.
     */
    private void readKeyBoard() {
	    if(Gdx.input.isKeyPressed(Keys.W))
	    	inputBitMask |= ICI.W;
		if(Gdx.input.isKeyPressed(Keys.A))
			inputBitMask |= ICI.A;
		if(Gdx.input.isKeyPressed(Keys.S))
			inputBitMask |= ICI.S;
		if(Gdx.input.isKeyPressed(Keys.D))
			inputBitMask |= ICI.D;
		if(Gdx.input.isKeyPressed(Keys.SPACE))
			inputBitMask |= ICI.SPACE;
		if(Gdx.input.isKeyPressed(Keys.ESCAPE))
			inputBitMask |= ICI.ESCAPE;
	    if(Gdx.input.isKeyPressed(Keys.SHIFT_LEFT))
	    	inputBitMask |= ICI.SHIFT_LEFT;
	    if(Gdx.input.isKeyPressed(Keys.LEFT))
	    	inputBitMask |= ICI.LEFT;
	    if(Gdx.input.isKeyPressed(Keys.RIGHT))
	    	inputBitMask |= ICI.RIGHT;
	    if(Gdx.input.isKeyPressed(Keys.UP))
	    	inputBitMask |= ICI.UP;
	    if(Gdx.input.isKeyPressed(Keys.DOWN))
	    	inputBitMask |= ICI.DOWN;
	    if(Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT))
	    	inputBitMask |= ICI.SHIFT_RIGHT;
	    if(Gdx.input.isKeyPressed(Keys.BACKSPACE))
	    	inputBitMask |= ICI.BACKSPACE;

		if(Gdx.input.isKeyPressed(Keys.N))
			inputBitMask |= ICI.N;
		if(Gdx.input.isKeyPressed(Keys.M))
			inputBitMask |= ICI.M;
		if(Gdx.input.isKeyPressed(Keys.E))
			inputBitMask |= ICI.E;
		if(Gdx.input.isKeyPressed(Keys.O))
			inputBitMask |= ICI.O;
		
		// The 0 key sets DEBUG only in the held mask; it has no press time slot, so it never
		// appears in the instant or double masks.
		if(Gdx.input.isKeyPressed(Keys.NUM_0))
			inputBitMask |= ICI.DEBUG;

	    if(Gdx.input.isKeyPressed(Keys.I))
	    	inputBitMask |= ICI.I;
	    if(Gdx.input.isKeyPressed(Keys.J))
	    	inputBitMask |= ICI.J;
	    if(Gdx.input.isKeyPressed(Keys.K))
	    	inputBitMask |= ICI.K;
	    if(Gdx.input.isKeyPressed(Keys.L))
	    	inputBitMask |= ICI.L;
	    
	    // The check runs before the stamp, so it compares with the previous press: presses at 10.0
	    // and 10.2 give 0.2, a double; a third at 10.5 gives 0.3 from 10.2, not a double.
	    if(Gdx.input.isKeyJustPressed(Keys.W)) {
	    	instantBitMask |= ICI.W;
	    	if (totalTime - inputTimes[0] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.W;
	    	inputTimes[0] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.A)) {
	    	instantBitMask |= ICI.A;
	    	if (totalTime - inputTimes[1] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.A;
	    	inputTimes[1] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.S)) {
	    	instantBitMask |= ICI.S;
	    	if (totalTime - inputTimes[2] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.S;
	    	inputTimes[2] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.D)) {
	    	instantBitMask |= ICI.D;
	    	if (totalTime - inputTimes[3] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.D;
	    	inputTimes[3] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.SPACE)) {
	    	instantBitMask |= ICI.SPACE;
	    	if (totalTime - inputTimes[4] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.SPACE;
	    	inputTimes[4] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.ESCAPE)) {
	    	instantBitMask |= ICI.ESCAPE;
	    	if (totalTime - inputTimes[5] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.ESCAPE;
	    	inputTimes[5] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.SHIFT_LEFT)) {
	    	instantBitMask |= ICI.SHIFT_LEFT;
	    	if (totalTime - inputTimes[6] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.SHIFT_LEFT;
	    	inputTimes[6] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.LEFT)) {
	    	instantBitMask |= ICI.LEFT;
	    	if (totalTime - inputTimes[7] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.LEFT;
	    	inputTimes[7] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.RIGHT)) {
	    	instantBitMask |= ICI.RIGHT;
	    	if (totalTime - inputTimes[8] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.RIGHT;
	    	inputTimes[8] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.UP)) {
	    	instantBitMask |= ICI.UP;
	    	if (totalTime - inputTimes[9] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.UP;
	    	inputTimes[9] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.DOWN)) {
	    	instantBitMask |= ICI.DOWN;
	    	if (totalTime - inputTimes[10] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.DOWN;
	    	inputTimes[10] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.I)) {
	    	instantBitMask |= ICI.I;
	    	if (totalTime - inputTimes[11] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.I;
	    	inputTimes[11] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.J)) {
	    	instantBitMask |= ICI.J;
	    	if (totalTime - inputTimes[12] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.J;
	    	inputTimes[12] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.K)) {
	    	instantBitMask |= ICI.K;
	    	if (totalTime - inputTimes[13] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.K;
	    	inputTimes[13] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.L)) {
	    	instantBitMask |= ICI.L;
	    	if (totalTime - inputTimes[14] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.L;
	    	inputTimes[14] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.SHIFT_RIGHT)) {
	    	instantBitMask |= ICI.SHIFT_RIGHT;
	    	if (totalTime - inputTimes[15] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.SHIFT_RIGHT;
	    	inputTimes[15] = totalTime;
	    }
	    
	    // N, M, E, O and Backspace take slots 16 to 20, following Shift Right in slot 15.
	    if(Gdx.input.isKeyJustPressed(Keys.N)) {
	    	instantBitMask |= ICI.N;
	    	if (totalTime - inputTimes[16] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.N;
	    	inputTimes[16] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.M)) {
	    	instantBitMask |= ICI.M;
	    	if (totalTime - inputTimes[17] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.M;
	    	inputTimes[17] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.E)) {
	    	instantBitMask |= ICI.E;
	    	if (totalTime - inputTimes[18] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.E;
	    	inputTimes[18] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.O)) {
	    	instantBitMask |= ICI.O;
	    	if (totalTime - inputTimes[19] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.O;
	    	inputTimes[19] = totalTime;
	    }
	    if(Gdx.input.isKeyJustPressed(Keys.BACKSPACE)) {
	    	instantBitMask |= ICI.BACKSPACE;
	    	if (totalTime - inputTimes[20] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.BACKSPACE;
	    	inputTimes[20] = totalTime;
	    }
    }
    
    /**
     * Button bits are set before the movement check because the choice between drag and plain
     * motion reads them from inputBitMask.
     */
    private void readMouse() {
    	float x = Gdx.input.getX();
	    float y = Gdx.input.getY();
	    
	    if(Gdx.input.isButtonPressed(Buttons.LEFT))
	    	inputBitMask |= ICI.LEFT_CLICK;
	    if(Gdx.input.isButtonPressed(Buttons.RIGHT))
	    	inputBitMask |= ICI.RIGHT_CLICK;

	    
	    // Clicks follow the same double-press rule as keys, using slots 21 and 22.
	    if(Gdx.input.isButtonJustPressed(Buttons.LEFT))
	    {
	    	instantBitMask |= ICI.LEFT_CLICK;
	    	if (totalTime - inputTimes[21] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.LEFT_CLICK;
	    	inputTimes[21] = totalTime;
	    }
	    if(Gdx.input.isButtonJustPressed(Buttons.RIGHT))
	    {
	    	instantBitMask |= ICI.RIGHT_CLICK;
	    	if (totalTime - inputTimes[22] <= DOUBLE_THRESHOLD)
	    		doubleInputBitMask |= ICI.RIGHT_CLICK;
	    	inputTimes[22] = totalTime;
	    }
	    
	    // Movement while a button is held counts as a drag of that button
	    if ((x != mouseX || y != mouseY)) 
    	{
    		
		    // Left wins when both buttons are held, so only LEFT_DRAG is set; with no button down
		    // the movement counts as MOTION.
		    if ((inputBitMask & ICI.LEFT_CLICK) == ICI.LEFT_CLICK)
		    	inputBitMask |= ICI.LEFT_DRAG;
		    else if ((inputBitMask & ICI.RIGHT_CLICK) == ICI.RIGHT_CLICK)
		    	inputBitMask |= ICI.RIGHT_DRAG;
		    else 
		    	inputBitMask |= ICI.MOTION;
    	}
	    
	    // Deltas are taken before the stored position is overwritten: moving from x 100 to 130
	    // gives mouseDX 30; a forced clear leaves these values untouched.
	    mouseDX = x - mouseX;
	    mouseDY = y - mouseY;
	    mouseX = x;
	    mouseY = y;
    }
}
