/*
 * Builds a scene2d options screen on a 1280x720 FitViewport with five panels: a main menu plus
 * controls, audio, video and language sub-panels. Each panel is a Group on one Stage, and only one
 * is visible at a time. Buttons switch panels by toggling Group visibility, and the main panel's
 * back button asks the GameStateListener to go to the pause menu or the title screen depending on
 * returnTarget. The sliders map a dragged pin's x-position to a 0..1 fraction, which is written to
 * ExternalSettings and saved at once, and the arrows cycle the LanguageManager index. show() tears
 * down and rebuilds every panel each time the screen appears.
 */
package com.renribex.flikr.UI.Options;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.renribex.flikr.AudioController.AudioController;
import com.renribex.flikr.ExternalSettings.ExternalSettings;
import com.renribex.flikr.GameStateListener;
import com.renribex.flikr.Languages.LanguageManager;
import com.renribex.flikr.Languages.LanguageUIManager;
import com.renribex.flikr.UI.PauseMenuUI.PauseMenu;

import edu.cornell.gdiac.assets.AssetDirectory;
import edu.cornell.gdiac.graphics.SpriteBatch;

public class OptionsScreen implements Screen {
    private GameStateListener listener;
    /**
     * Where the main panel's back button sends the player; also decides whether a background shade
     * is added.
     */
    public enum ReturnTarget {
        PAUSE, TITLE
    }
    /**
     * Defaults to TITLE, so the constructor's shade branch always runs; setReturnTarget must be
     * called before show() for PAUSE to leave the shade out of the rebuilt screen.
     */
    private ReturnTarget returnTarget = ReturnTarget.TITLE;
    private ExternalSettings externalSettings;
    /**
     * Holds every actor of the screen; it receives input only between show() and hide().
     */
    private Stage stage;
    private PauseMenu pauseMenu;

    //Main options screen group components
    private Group optionsGroup;
    /**
     * Each panel background must exist before its create method runs, which sizes it to the full
     * ideal resolution and adds it as the panel's first child, so it draws behind that panel's
     * labels.
     */
    private Image optionsImage;
    //Controls group components
    private Group controlsGroup;
    private Image controlsImage;
    //Audio group components
    private Group audioGroup;
    private Image audioImage;
    //Video group components
    private Group videoGroup;
    private Image videoImage;
    //Language group components
    private Group languageGroup;
    private Image languageImage;
    //Background shading
    private Image bgShade;

    /**
     * Virtual resolution of the FitViewport; every position in the create methods is an offset
     * from its centre (640, 360).
     */
    private float idealWidth = 1280f;
    private float idealHeight = 720f;
    private LanguageUIManager languageUIManager;

    /**
     * Passed as the third argument of makeButtonLabel: L for panel titles, M1 for main entries and
     * the current language, M2 for back buttons, S for control names, S2 for slider captions.
     */
    private final int S = 0;
    private final int M1 = 1;
    private final int M2 = 2;
    private final int L = 3;
    private final int S2 = 5;

    /**
     * Builds the complete UI once so the stage is populated before show(), which later discards it
     * and builds it again.
     */
    public OptionsScreen(SpriteBatch batch, AssetDirectory directory, ExternalSettings externalSettings) {
        this.externalSettings = externalSettings;
        stage = new Stage(new FitViewport(idealWidth, idealHeight), batch);

        // Registered with the LanguageManager singleton before any label below is created.
        LanguageManager.getInstance().setExternalSettings(externalSettings);

        // Background shade, only when not returning to the pause menu
        if (returnTarget != ReturnTarget.PAUSE) {
            // Added before the panels, so it is drawn beneath them; alpha is 0.2 here, while
            // updateBackground uses 0.8.
            bgShade = new Image(new Texture(Gdx.files.internal("UI/bgShade.png")));
            bgShade.setSize(idealWidth, idealHeight);
            bgShade.setColor(0.7f, 1.0f, 1.0f, 0.2f);
            bgShade.setPosition(0,0);
            stage.addActor(bgShade);
        }

        // Must be fetched before the create methods, since each calls makeButtonLabel on it.
        languageUIManager = LanguageUIManager.getInstance(directory);

        // Created before the create calls below because those methods size these images and adopt
        // them into their groups.
        optionsImage = new Image(new Texture(Gdx.files.internal("UI/optionsMenu.png")));
        controlsImage = new Image(new Texture("UI/controlsMenu.png"));
        audioImage = new Image(new Texture("UI/audioMenu.png"));
        videoImage = new Image(new Texture("UI/videoMenu.png"));
        languageImage = new Image(new Texture("UI/languageMenu.png"));

        // Each create method adds its group to the stage, so later groups draw over earlier ones;
        // the visibility settings below leave only the main panel drawn.
        createOptionsMenu();
        createControlsMenu();
        createAudioMenu();
        createVideoMenu();
        createLanguageMenu();

        // Default to showing the main options menu
        optionsGroup.setVisible(true);

        // Hide other menus initially
        controlsGroup.setVisible(false);
        audioGroup.setVisible(false);
        videoGroup.setVisible(false);
        languageGroup.setVisible(false);
    }

    /**
     * Builds the main panel: a title and five entries stacked from centerY+160 down to
     * centerY-170, each made of a plain Actor anchor plus the label makeButtonLabel builds from
     * it.
     */
    private void createOptionsMenu() {
        optionsGroup = new Group();
        float centerX = idealWidth / 2.0f;
        float centerY = idealHeight / 2.0f;

        optionsImage.setSize(idealWidth, idealHeight);
        optionsImage.setPosition(0,0);
        optionsGroup.addActor(optionsImage);

        // Plain Actor used as an anchor: its position, and for buttons its listener, is what
        // makeButtonLabel receives. The label is added to the group just before the anchor.
        Actor title = new Actor();
        title.setPosition(centerX -15f, centerY + 160f);
        optionsGroup.addActor(languageUIManager.makeButtonLabel(title, "options", L, Align.center));
        optionsGroup.addActor(title);

        Actor controlsButton = new Actor();
        controlsButton.setPosition(centerX - 15f, centerY + 90f);
        controlsButton.setRotation(-3f);
        controlsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Panels switch by visibility alone; both groups stay on the stage, and scene2d
                // skips invisible actors for both drawing and hit detection.
                optionsGroup.setVisible(false);
                controlsGroup.setVisible(true);
            }
        });
        optionsGroup.addActor(languageUIManager.makeButtonLabel(controlsButton, "controls", M1, Align.center));
        optionsGroup.addActor(controlsButton);

        Actor audioButton = new Actor();
        audioButton.setPosition(centerX - 15f, centerY + 30f);
        audioButton.setRotation(-4.5f);
        audioButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                optionsGroup.setVisible(false);
                audioGroup.setVisible(true);
            }
        });
        optionsGroup.addActor(languageUIManager.makeButtonLabel(audioButton, "audio", M1, Align.center));
        optionsGroup.addActor(audioButton);

        Actor videoButton = new Actor();
        videoButton.setPosition(centerX -15f, centerY - 35f);
        videoButton.setRotation(-3.5f);
        videoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                optionsGroup.setVisible(false);
                videoGroup.setVisible(true);
            }
        });
        optionsGroup.addActor(languageUIManager.makeButtonLabel(videoButton, "video", M1, Align.center));
        optionsGroup.addActor(videoButton);

        Actor languageButton = new Actor();
        languageButton.setPosition(centerX - 15f, centerY - 93f);
        languageButton.setRotation(-3.75f);
        languageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                optionsGroup.setVisible(false);
                languageGroup.setVisible(true);
            }
        });
        optionsGroup.addActor(languageUIManager.makeButtonLabel(languageButton, "language", M1, Align.center));
        optionsGroup.addActor(languageButton);

        Actor backButton = new Actor();
        backButton.setPosition(centerX-15f, centerY - 170f);
        backButton.setRotation(-4.75f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no listener set, the click does nothing. returnTarget is read at click
                // time, so a setReturnTarget call made after the panel was built still applies:
                // PAUSE goes to setPauseMenu, and TITLE goes to setTitleScreen.
                if (listener != null) {
                if (returnTarget == ReturnTarget.PAUSE) {
                    listener.setPauseMenu();
                } else {
                    listener.setTitleScreen();
                    }
                }
                }
        });
        optionsGroup.addActor(languageUIManager.makeButtonLabel(backButton, "back", M2, Align.center));
        optionsGroup.addActor(backButton);

        stage.addActor(optionsGroup);
    }

    /**
     * Lists seven control names left-aligned in one column at x = 640-175 = 465, 20 units apart,
     * with a centred back button below that returns to the main panel.
     */
    private void createControlsMenu() {
        controlsGroup = new Group();
        float centerX = idealWidth / 2.0f;
        float centerY = idealHeight / 2.0f;

        controlsImage.setSize(idealWidth, idealHeight);
        controlsImage.setPosition(0,0);
        controlsGroup.addActor(controlsImage);

        Actor controlsTitle = new Actor();
        controlsTitle.setPosition(centerX , centerY + 210f);
        controlsGroup.addActor(languageUIManager.makeButtonLabel(controlsTitle, "controls", L, Align.center));
        controlsGroup.addActor(controlsTitle);

        // Vertical offset applied to every control label
        float offsetCenterActions = 20f;

        Actor jump = new Actor();
        // With the offset, jump sits at y = 360+10-20 = 350 and each following entry 20 lower,
        // down to attack at 360-110-20 = 230.
        jump.setPosition(centerX - 175f, centerY + 10 - offsetCenterActions);
        controlsGroup.addActor((languageUIManager.makeButtonLabel(jump, "jump", S, Align.left)));
        controlsGroup.addActor(jump);

        Actor moveLeft = new Actor();
        moveLeft.setPosition(centerX - 175f, centerY - 10 - offsetCenterActions);
        controlsGroup.addActor(languageUIManager.makeButtonLabel(moveLeft, "moveLeft", S, Align.left));
        controlsGroup.addActor(moveLeft);

        Actor moveRight = new Actor();
        moveRight.setPosition(centerX - 175f, centerY - 30f - offsetCenterActions);
        controlsGroup.addActor(languageUIManager.makeButtonLabel(moveRight, "moveRight", S, Align.left));
        controlsGroup.addActor(moveRight);

        Actor dropLight = new Actor();
        dropLight.setPosition(centerX - 175f, centerY - 50f - offsetCenterActions);
        controlsGroup.addActor(languageUIManager.makeButtonLabel(dropLight, "dropLight", S, Align.left));
        controlsGroup.addActor(dropLight);

        Actor dash = new Actor();
        dash.setPosition(centerX - 175f, centerY - 70f - offsetCenterActions);
        controlsGroup.addActor(languageUIManager.makeButtonLabel(dash, "dash", S, Align.left));
        controlsGroup.addActor(dash);

        Actor toggleLight = new Actor();
        toggleLight.setPosition(centerX - 175f, centerY - 90f - offsetCenterActions);
        controlsGroup.addActor(languageUIManager.makeButtonLabel(toggleLight, "toggleLight", S, Align.left));
        controlsGroup.addActor(toggleLight);

        Actor attack = new Actor();
        attack.setPosition(centerX - 175f, centerY - 110f - offsetCenterActions);
        controlsGroup.addActor(languageUIManager.makeButtonLabel(attack, "attack", S, Align.left));
        controlsGroup.addActor(attack);

        Actor backButton = new Actor();
        // The back button is centred rather than left-aligned, at y = 360-150-20 = 190, which is
        // 40 below attack.
        backButton.setPosition(centerX - 15f, centerY - 150f - offsetCenterActions);
        backButton.setRotation(-3f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                controlsGroup.setVisible(false);
                optionsGroup.setVisible(true);
            }
        });
        controlsGroup.addActor(languageUIManager.makeButtonLabel(backButton, "back", M2, Align.center));
        controlsGroup.addActor(backButton);

        stage.addActor(controlsGroup);
    }

    /**
     * Builds two sliders, music (the "sound" caption) and sfx, each from a bar image and a
     * draggable pin image. Both follow the same geometry, and a back button returns to the main
     * panel.
     */
    private void createAudioMenu() {
        audioGroup = new Group();
        float centerX = idealWidth / 2.0f;
        float centerY = idealHeight / 2.0f;

        audioImage.setSize(idealWidth, idealHeight);
        audioImage.setPosition(0,0);
        audioGroup.addActor(audioImage);

        Actor audioTitle = new Actor();
        audioTitle.setPosition(centerX - 10f, centerY + 135f);
        audioGroup.addActor(languageUIManager.makeButtonLabel(audioTitle, "audio", L, Align.center));
        audioGroup.addActor(audioTitle);

        Actor soundText = new Actor();
        soundText.setPosition(centerX - 175f, centerY + 50f);
        audioGroup.addActor(languageUIManager.makeButtonLabel(soundText, "sound", S2, Align.left));
        audioGroup.addActor(soundText);

        Image soundBar = new Image(new Texture("UI/sliderBar_brown.png"));
        // Image(Texture) starts at the texture's pixel size, which is scaled here by 1/1.75 in
        // width and 1/1.5 in height; the bar's left edge sits 140 right of the caption anchor, at
        // x = 465+140 = 605.
        soundBar.setSize(soundBar.getWidth()/1.75f, soundBar.getHeight()/1.5f);
        soundBar.setPosition(soundText.getX()+140, soundText.getY());

        Image soundPin = new Image(new Texture("UI/sliderPin_brown.png"));
        soundPin.setSize(soundPin.getWidth()/1.5f, soundPin.getHeight()/1.5f);
        // Centres the pin on the fraction of the bar given by the stored music volume: 0 puts the
        // pin's centre on the bar's left end and 1 on its right end. This inverts the drag formula
        // below, so the pin opens where it was left.
        soundPin.setPosition(soundBar.getX() + soundBar.getWidth() * externalSettings.getMusicVolume()
            - soundPin.getWidth() / 2, soundBar.getY());

        soundPin.addListener(new ClickListener() {
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // x arrives in the pin's local coordinates, so pin.getX()+x moves the pin's left
                // edge to where the pointer is. The clamp lets the pin's centre travel exactly
                // from the bar's left end to its right end.
                float newX = soundPin.getX() + x;
                float minX = soundBar.getX() - soundPin.getWidth() / 2;
                float maxX = soundBar.getX() + soundBar.getWidth() - soundPin.getWidth() / 2;
                newX = Math.max(minX, Math.min(maxX, newX)); // keep inside bounds

                soundPin.setX(newX);

                // maxX-minX equals the bar width, so percent is (pin centre - bar left) / bar
                // width. Example: a bar at 605 with width 200 and a pin 20 wide gives minX 595 and
                // maxX 795, and newX 695 yields 0.5.
                float percent = (newX - minX) / (maxX - minX);
                // The volume is applied to the audio controller immediately and persisted on every
                // drag event, not just when the pointer is released.
                AudioController.getInstance().setMusicVolume(percent);
                externalSettings.setMusicVolume(percent);
                externalSettings.save();
            }
        });
        audioGroup.addActor(soundBar);
        audioGroup.addActor(soundPin);

        // The sfx slider uses the music slider's layout and maths 100 units lower, and reads and
        // writes the SFX volume instead.
        Actor sfxText = new Actor();
        sfxText.setPosition(centerX - 175f, centerY - 50f);
        audioGroup.addActor(languageUIManager.makeButtonLabel(sfxText, "sfx", S2, Align.left));
        audioGroup.addActor(sfxText);

        Image sfxBar = new Image(new Texture("UI/sliderBar_brown.png"));
        sfxBar.setSize(sfxBar.getWidth()/1.75f, sfxBar.getHeight()/1.5f);
        sfxBar.setPosition(sfxText.getX()+140, sfxText.getY());

        Image sfxPin = new Image(new Texture("UI/sliderPin_brown.png"));
        sfxPin.setSize(sfxPin.getWidth()/1.5f, sfxPin.getHeight()/1.5f);
        sfxPin.setPosition(sfxBar.getX() + sfxBar.getWidth() * externalSettings.getSFXVolume()
            - sfxPin.getWidth() / 2, sfxBar.getY());

        sfxPin.addListener(new ClickListener() {
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float newX = sfxPin.getX() + x;
                float minX = sfxBar.getX() - sfxPin.getWidth() / 2;
                float maxX = sfxBar.getX() + sfxBar.getWidth() - sfxPin.getWidth() / 2;
                newX = Math.max(minX, Math.min(maxX, newX)); // keep inside bounds

                sfxPin.setX(newX);

                float percent = (newX - minX) / (maxX - minX);
                AudioController.getInstance().setSFXVolume(percent);
                externalSettings.setSFXVolume(percent);
                externalSettings.save();
            }
        });
        audioGroup.addActor(sfxBar);
        audioGroup.addActor(sfxPin);

        Actor backButton = new Actor();
        backButton.setPosition(centerX - 15f, centerY - 150f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                audioGroup.setVisible(false);
                optionsGroup.setVisible(true);
            }
        });
        audioGroup.addActor(languageUIManager.makeButtonLabel(backButton, "back", M2, Align.center));
        audioGroup.addActor(backButton);

        stage.addActor(audioGroup);
    }

    /**
     * Builds one gamma slider with the music slider's geometry, with its caption at centerY. Drags
     * write the gamma fraction to ExternalSettings and save it, and a back button returns to the
     * main panel.
     */
    private void createVideoMenu() {
        videoGroup = new Group();
        float centerX = idealWidth / 2.0f;
        float centerY = idealHeight / 2.0f;

        videoImage.setSize(idealWidth, idealHeight);
        videoImage.setPosition(0,0);
        videoGroup.addActor(videoImage);

        Actor videoTitle = new Actor();
        videoTitle.setPosition(centerX - 15f, centerY + 135f);
        videoGroup.addActor(languageUIManager.makeButtonLabel(videoTitle, "video", L, Align.center));
        videoGroup.addActor(videoTitle);

        Actor gammaText = new Actor();
        gammaText.setPosition(centerX - 175f, centerY);
        videoGroup.addActor(languageUIManager.makeButtonLabel(gammaText, "gamma", S2, Align.left));
        videoGroup.addActor(gammaText);

        Image gammaBar = new Image(new Texture("UI/sliderBar_brown.png"));
        gammaBar.setSize(gammaBar.getWidth()/1.75f, gammaBar.getHeight()/1.5f);
        gammaBar.setPosition(gammaText.getX()+140, gammaText.getY());

        Image gammaPin = new Image(new Texture("UI/sliderPin_brown.png"));
        gammaPin.setSize(gammaPin.getWidth()/1.5f, gammaPin.getHeight()/1.5f);
        // Places the pin from the stored gamma with the same fraction-to-position mapping as the
        // volume pins.
        gammaPin.setPosition(gammaBar.getX() + gammaBar.getWidth() * externalSettings.getGamma()
            - gammaPin.getWidth() / 2, gammaBar.getY());

        gammaPin.addListener(new ClickListener() {
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float newX = gammaPin.getX() + x;
                float minX = gammaBar.getX() - gammaPin.getWidth() / 2;
                float maxX = gammaBar.getX() + gammaBar.getWidth() - gammaPin.getWidth() / 2;
                newX = Math.max(minX, Math.min(maxX, newX));

                gammaPin.setX(newX);

                float percent = (newX - minX) / (maxX - minX);
                externalSettings.setGamma(percent);
                externalSettings.save();
            }
        });
        videoGroup.addActor(gammaBar);
        videoGroup.addActor(gammaPin);

        Actor backButton = new Actor();
        backButton.setPosition(centerX - 15f, centerY - 150f);
        backButton.setRotation(3.1f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                videoGroup.setVisible(false);
                optionsGroup.setVisible(true);
            }
        });
        videoGroup.addActor(languageUIManager.makeButtonLabel(backButton, "back", M2, Align.center));
        videoGroup.addActor(backButton);

        stage.addActor(videoGroup);
    }

    /**
     * Shows the current language through the "langSelected" key between two arrow hit areas.
     * Either arrow changes the language index, persists it, and informs the language managers and
     * the pause menu when one is set.
     */
    private void createLanguageMenu() {
        languageGroup = new Group();
        float centerX = idealWidth / 2f;
        float centerY = idealHeight / 2f;

        languageImage.setSize(idealWidth, idealHeight);
        languageImage.setPosition(0, 0);
        languageGroup.addActor(languageImage);

        Actor languageTitle = new Actor();
        languageTitle.setPosition(centerX - 10, centerY + 135f);
        languageGroup.addActor(languageUIManager.makeButtonLabel(languageTitle, "language", L, Align.center));
        languageGroup.addActor(languageTitle);

        // Display current language
        Actor currentLanguage = new Actor();
        currentLanguage.setPosition(centerX - 15f, centerY - 10);
        languageGroup.addActor(languageUIManager.makeButtonLabel(currentLanguage, "langSelected", M1, Align.center));
        languageGroup.addActor(currentLanguage);

        // Language change buttons
        Actor leftButton = new Actor();
        // setBounds gives this anchor a 60x60 area from (440, 335) to (500, 395); the right arrow
        // covers 790 to 850 at the same height.
        leftButton.setBounds(centerX - 200, centerY - 25, 60, 60);

        leftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LanguageManager lm = LanguageManager.getInstance();
                // Steps back one language and wraps: with 3 languages, index 0 becomes -1 and then
                // 2.
                int next = lm.getLanguage() - 1;
                if (next < 0) next = lm.getLanguageCount() - 1;
                // Order of updates: the LanguageManager first, then the settings are saved and
                // registered again, and finally languageUIManager switches to the same index.
                lm.setLanguage(next);
                externalSettings.setLang(next);
                externalSettings.save();
                LanguageManager.getInstance().setExternalSettings(externalSettings);
                languageUIManager.setLanguage(next);

                if (pauseMenu != null) {
                    // Lets an existing pause menu refresh its own text for the new language.
                    pauseMenu.refreshLanguage();
                }
            }
        });
        languageGroup.addActor(leftButton);

        Actor rightButton = new Actor();
        rightButton.setBounds(centerX + 150, centerY - 25, 60, 60);
        rightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LanguageManager lm = LanguageManager.getInstance();
                // The modulo wraps forward: with 3 languages, index 2 becomes (2+1)%3 = 0.
                int next = (lm.getLanguage() + 1) % lm.getLanguageCount();
                lm.setLanguage(next);
                externalSettings.setLang(next);
                externalSettings.save();
                LanguageManager.getInstance().setExternalSettings(externalSettings);
                languageUIManager.setLanguage(next);

                // If pause menu exists, update it
                if (pauseMenu != null) {
                    pauseMenu.refreshLanguage();
                }
            }
        });
        languageGroup.addActor(rightButton);

        Actor backButton = new Actor();
        backButton.setPosition(centerX - 15f, centerY - 150f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                languageGroup.setVisible(false);
                optionsGroup.setVisible(true);
            }
        });
        languageGroup.addActor(languageUIManager.makeButtonLabel(backButton, "back", M2, Align.center));
        languageGroup.addActor(backButton);

        stage.addActor(languageGroup);
    }

    /**
     * Called from show() before the create methods. It replaces all five panel images with new
     * instances, which those methods then size and adopt.
     */
    private void updateBackground() {
        // Remove old background image
        if (optionsImage != null) {
            // Detaches the previous options image from the group that still holds it.
            optionsImage.remove();
        }

        // Create background shade (only if not from pause menu)
        if (returnTarget != ReturnTarget.PAUSE) {
            bgShade = new Image(new Texture(Gdx.files.internal("UI/bgShade.png")));
            bgShade.setSize(idealWidth, idealHeight);
            // Alpha is 0.8 here, against 0.2 in the constructor, so every rebuilt screen gets the
            // denser tint.
            bgShade.setColor(0.7f, 1.0f, 1.0f, 0.8f);
            bgShade.setPosition(0, 0);
            stage.addActor(bgShade);
        }

        // Recreate menu backgrounds
        optionsImage = new Image(new Texture(Gdx.files.internal("UI/optionsMenu.png")));
        controlsImage = new Image(new Texture("UI/controlsMenu.png"));
        audioImage = new Image(new Texture("UI/audioMenu.png"));
        videoImage = new Image(new Texture("UI/videoMenu.png"));
        languageImage = new Image(new Texture("UI/languageMenu.png"));

        // Only a temporary parent: createOptionsMenu adds the same image to optionsGroup, and
        // scene2d's addActor removes an actor from its previous parent first.
        stage.addActor(optionsImage);
    }

    @Override
    public void render(float delta) {
        // Runs actions, then draws; no clear call is made here, so whatever was drawn earlier in
        // the frame stays under the stage.
        stage.act(delta);
        stage.draw();
    }

    /**
     * Must be called before show() to control the shade; the back button reads the value on every
     * click.
     */
    public void setReturnTarget(ReturnTarget target) {
        this.returnTarget = target;
    }

    /**
     * Without a listener, the main panel's back button does nothing.
     */
    public void setListener(GameStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Routes input to this stage; hide() undoes this.
        Gdx.input.setInputProcessor(stage);
        // Removes the previous groups and their listeners. Without this, every show() would stack
        // another full set of menus and duplicate click handlers. Their textures are rebuilt below.
        disposeTextures(stage.getRoot());
        stage.clear();

        // Recreate all UI components and background
        updateBackground();
        // updateBackground must come first, because each create method sizes and adopts an image
        // field that updateBackground has just replaced.
        createOptionsMenu();
        createControlsMenu();
        createAudioMenu();
        createVideoMenu();
        createLanguageMenu();

        // Reset visibility (show main options menu)
        optionsGroup.setVisible(true);
        controlsGroup.setVisible(false);
        audioGroup.setVisible(false);
        videoGroup.setVisible(false);
        languageGroup.setVisible(false);
    }

    @Override public void resize(int width, int height) {
        // Passing true recentres the camera, so the 1280x720 world stays letterboxed and centred
        // at any window size.
        stage.getViewport().update(width, height, true);
    }
    @Override public void pause() {}
    @Override public void resume() {}
    @Override public void hide() {
        // Clearing the processor stops the hidden stage from receiving clicks and drags.
        Gdx.input.setInputProcessor(null);
    }
    @Override public void dispose() {
        // Textures are freed first, while the images are still reachable through the root, and
        // then the stage itself is disposed.
        disposeTextures(stage.getRoot());
        stage.dispose();
    }

    /**
     * Frees the texture of every image in the group; each image on this screen has its own.
     */
    private void disposeTextures(Group group) {
        // Recurses into groups so panel images nested inside them are reached; plain anchors,
        // being neither Image nor Group, are skipped. The cast holds for images built from a
        // Texture, which libGDX wraps in a TextureRegionDrawable.
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Image) {
                ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture().dispose();
            } else if (actor instanceof Group) {
                disposeTextures((Group) actor);
            }
        }
    }
}
