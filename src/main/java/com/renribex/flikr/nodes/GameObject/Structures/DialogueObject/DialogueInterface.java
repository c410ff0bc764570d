package com.renribex.flikr.nodes.GameObject.Structures.DialogueObject;

/**
 * DialogueInterface used to access the text object of dialogue objects.
 */
public interface DialogueInterface {
    /**
     * Returns the WizardTextObject instance of a DialogueObject
     * @return the wizardTextObject instance
     */
    WizardTextObject getWizardTextObject();
}
