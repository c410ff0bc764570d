package com.renribex.flikr.nodes.GameObject.Structures.DialogueObject;

/** An interface that props up WizardTextObject*/

public interface WizardTextInterface {
    /** Indicate the state of the text j*/
    enum TextState {
        /**TextState: the text is in a resting state*/
        talking,
        /**TextState: the text does not exist in the level*/
        nonexistent,
        /** TextState: the text is fading in to view*/
        fadingIn,
        /**TextState: the text is fading out of view*/
        fadingOut
    }

    /** Allows to set a new dialogue for the text object
     * @param dialogue the new dialogue*/
    void setDialogue(String dialogue);

    /** Returns the String representation of the dialogue*/
    String getDialogue();

    /** Sets the position of the wizard indicator*/
    void setIndicatorPosition(float x, float y);

    /** Returns the offset of the text object x relative to the indicator x*/
    float getOffsetX();

    /** Returns the offset of the text object y relative to the indicator y*/
    float getOffsetY();

    /** Sets the offset between the text object and the indicator*/
    void setOffset(float x, float y);

    /** Sets the text to appear when  the indicator needs to be interacted with*/
    void setState(boolean active);

}
