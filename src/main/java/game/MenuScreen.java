/*
 * Runs a small state-machine screen for the menu flow: a sound on/off prompt, a quit confirmation,
 * a closing logo page with a web link, a timed splash animation, and a state that starts a new
 * game. The int state decides both what paint draws and how onKeyPressed, confirm and cancel
 * react, and those handlers move it forward, for example from 6 to 8 on confirm, or from 2 and 10
 * to 9 while UiLayout.splashPending is set. Touch input maps the two bottom corners to confirm or
 * cancel, swapped when Settings.swapSoftKeys is on, which matches the labels the paint methods
 * draw. Images load lazily on first paint and are cached in fields.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public final class MenuScreen extends Screen {
    /**
     * Mode that selects drawing and input handling; the constructor's menuType replaces the -1
     * start value before loadAssets reads it, so which assets load depends on the type passed in.
     */
    private int state;
    /**
     * Text drawn at mid-screen by paintExitPrompt; it is public and not final, so it can be
     * replaced before the prompt is painted.
     */
    public String exitMessage;
    private Image exitBanner;
    /**
     * Sheet of bottom button tiles, loaded once; half its width gives the x offset of the
     * right-hand tile.
     */
    private Image buttonSheet;
    public int buttonHalfWidth;
    /**
     * Tile indices for the left and right bottom buttons; they start as 0 and 1, and
     * paintExitPrompt exchanges them when soft keys are swapped.
     */
    public int leftButtonState;
    public int rightButtonState;
    public Image logoImage;
    public Image titleImage;
    public Image subtitleImage;
    /**
     * Cached heights of titleImage and subtitleImage, read when paintSoundPrompt stacks the two
     * images.
     */
    public int titleHeight;
    public int subtitleHeight;
    public Image splashImage;
    public Image frameImage1;
    public Image frameImage2;
    public Image frameImage3;
    /**
     * Count of splash frames painted so far; paintSplash uses it to pick the animation phase, and
     * the splash ends at 40.
     */
    public int animFrame;

    /**
     * The parent is stored so that state 1 can return to it on key action 98.
     */
    public MenuScreen(Screen parentScreen, int menuType) {
        state = -1;
        exitMessage = "确定退出游戏?";
        leftButtonState = 0;
        rightButtonState = 1;
        parent = parentScreen;
        state = menuType;
        loadAssets();
    }

    /**
     * Called from the constructor after state is set; the button sheet loads only when absent, so
     * a repeat call keeps the cached sheet. The exit banner loads only for state 6, and states 3
     * and 4 make the screen visible at once.
     */
    public final void loadAssets() {
        if (buttonSheet == null) {
            buttonSheet = ImageLoader.load("ui1026");
            buttonHalfWidth = buttonSheet.getWidth() / 2;
            buttonSheet.getHeight();
        }
        // paintExitPrompt and paintLogo both draw exitBanner, which loads only here for state 6;
        // state 8 is reached from 6 through confirm or onKeyPressed, so the banner is already
        // present there.
        if (state == 6) {
            exitBanner = ImageLoader.load("ui1021");
        } else {
            if (state == 3 || state == 4) {
                setVisible(true);
            }
        }
    }

    /**
     * Dispatches on state; states 3, 4 and 5 and any unlisted value draw nothing.
     */
    public final void paint(Graphics g) {
        switch (state) {
            // State 1 draws nothing: it builds a fresh GameScreen, resets it with false and hands
            // it to Main.canvas, which switches the displayed screen.
            case 1:
                GameScreen gameScreen;
                (gameScreen = new GameScreen()).resetGame(false);
                Main.canvas.setScreen(gameScreen);
                return;
            case 2:
            case 10:
                paintSoundPrompt(g);
                return;
            case 6:
                paintExitPrompt(g);
                return;
            case 8:
                paintLogo(g);
                return;
            case 9:
                paintSplash(g);
                return;
            case 3:
                break;
            default:
                return;
            case 5:
              return;
            case 4:
                return;
        }
    }

    public final void onPointerPressed(int x, int y) {
    }

    /**
     * Key actions 99 and 98 take the same paths as confirm and cancel for the sound prompt and
     * state 8. States 6, 7 and 8 also treat Canvas.FIRE like 99.
     */
    public final void onKeyPressed(int keyCode, int action) {
        switch (state) {
            case 1:
                // Action 98 shows the parent, if one was given, before detaching this screen from
                // its scene and clearing the shared images; without a parent, only the detach and
                // clear happen.
                if (action == 98) {
                    if (parent != null) {
                        parent.show();
                        super.getScene().removeComponent(this);
                        GuiUtil.clearImages();
                        return;
                    }

                    super.getScene().removeComponent(this);
                    GuiUtil.clearImages();
                    return;
                }

                return;
            case 2:
            case 10:
                if (action == 99) {
                    GameCanvas.message = "";
                    SoundManager.setEnabled(true);
                    // While the splash is still pending, the prompt turns into the splash
                    // animation in place instead of closing; paintSplash later clears the flag and
                    // closes the screen.
                    if (UiLayout.splashPending) {
                        state = 9;
                        return;
                    }

                    GuiUtil.closeScreen(this);
                    return;
                }

                if (action == 98) {
                    SoundManager.setEnabled(false);
                    if (UiLayout.splashPending) {
                        state = 9;
                        return;
                    }

                    GuiUtil.closeScreen(this);
                    return;
                }

                return;
            case 3:
            case 4:
                if (action == 99 || action == 98) {
                    GuiUtil.closeScreen(this);
                }

                return;
            case 5:
              return;
            case 6:
                // Any key other than FIRE or 99 leaves the quit prompt; those two keys advance to
                // the logo page of state 8.
                if (action != Canvas.FIRE && action != 99) {
                    GuiUtil.closeScreen(this);
                    return;
                }

                state = 8;
                return;
            case 7:
                if (action != Canvas.FIRE && action != 99) {
                    if (action == 98) {
                        GuiUtil.closeScreen(this);
                        return;
                    }

                    return;
                }

                GuiUtil.closeScreen(this);
                return;
            case 8:
                // Both branches quit the application; keys other than FIRE and 99 first open the
                // web link passed to Settings.openUrl.
                if (action != Canvas.FIRE && action != 99) {
                    Settings.openUrl("http://wap.portal.example/?from=game");
                    Main.getInstance().exit(false);
                    return;
                }

                Main.getInstance().exit(false);
                return;
        }
    }

    /**
     * Each bottom corner is a 43 by 21 hit box; on a 240 by 320 screen the left box starts at (0,
     * 299) and the right one at (197, 299). The left box confirms and the right one cancels, and
     * the two are reversed when Settings.swapSoftKeys is set.
     */
    public final void onPointerReleased(int x, int y) {
        if (GuiUtil.containsPoint(x, y, 0, UiLayout.screenHeight - 21, 43, 21)) {
            if (Settings.swapSoftKeys) {
                cancel();
                return;
            } else {
                confirm();
                return;
            }
        } else {
            if (GuiUtil.containsPoint(x, y, UiLayout.screenWidth - 43, UiLayout.screenHeight - 21, 43, 21)) {
                if (Settings.swapSoftKeys) {
                    confirm();
                    return;
                } else {
                    cancel();
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Used by the touch soft key. States 2 and 10 turn sound on, 6 moves to the logo page and 8
     * quits; every other state, 9 included, does nothing.
     */
    public final void confirm() {
        if (state == 2 || state == 10) {
            GameCanvas.message = "";
            SoundManager.setEnabled(true);
            if (UiLayout.splashPending) {
                state = 9;
                return;
            }

            GuiUtil.closeScreen(this);
            return;
        }

        if (state == 6) {
            state = 8;
            return;
        }

        if (state == 8) {
            Main.getInstance().exit(false);
            return;
        }

        if (state == 9) {
            return;
        }
    }

    /**
     * States 2 and 10 turn sound off and then, like confirm, either start the splash or close.
     * State 8 opens the web link and quits, 9 ignores the key, and any other state closes the
     * screen.
     */
    public final void cancel() {
        if (state != 2 && state != 10) {
            if (state == 8) {
                Settings.openUrl("http://wap.portal.example/?from=game");
                Main.getInstance().exit(false);
                return;
            }

            if (state == 9) {
                return;
            }

            GuiUtil.closeScreen(this);
            return;
        }

        SoundManager.setEnabled(false);
        if (UiLayout.splashPending) {
            state = 9;
            return;
        }

        GuiUtil.closeScreen(this);
    }

    /**
     * Draws the logo page: a black background, the centred logo, three lines of white text around
     * mid-height, the exit banner and the two soft-key labels.
     */
    public final void paintLogo(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
        if (logoImage == null) {
            logoImage = ImageLoader.load("logo12");
        }
        g.drawImage(logoImage, UiLayout.screenWidth / 2, UiLayout.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(16777215);
        Font font = g.getFont();
        // Lines are one font height apart plus 5 pixels: with a 12-pixel font and height 320 they
        // start at y 137, 154 and 171, which leaves a 5-pixel gap between lines.
        g.drawString("更多精彩游戏", super.width / 2, height / 2 - font.getHeight() - font.getHeight() / 2 - 5, Graphics.HCENTER | Graphics.TOP);
        g.drawString("尽在游戏频道", super.width / 2, height / 2 - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("\nwap.portal.example", super.width / 2, height / 2 + font.getHeight() / 2 + 5, Graphics.HCENTER | Graphics.TOP);
        // The banner is anchored at its top, so its bottom edge sits 30 pixels above the screen
        // bottom.
        g.drawImage(exitBanner, super.width / 2, height - 30 - exitBanner.getHeight(), Graphics.HCENTER | Graphics.TOP);
        // Swapping the soft keys swaps the labels too, so each label stays over the corner whose
        // action it names. The right label is shifted left by its own width so it ends at the
        // screen edge.
        if (Settings.swapSoftKeys) {
            g.drawString("更多", 0, UiLayout.screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString("退出", UiLayout.screenWidth - font.stringWidth("退出"), UiLayout.screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString("退出", 0, UiLayout.screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString("更多", UiLayout.screenWidth - font.stringWidth("更多"), UiLayout.screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }

    }

    /**
     * The message is drawn top-anchored at the vertical centre, so it begins over the middle of
     * the logo.
     */
    public final void paintExitPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
        if (logoImage == null) {
            logoImage = ImageLoader.load("logo12");
        }
        g.drawImage(logoImage, UiLayout.screenWidth / 2, UiLayout.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(16777215);
        g.drawString(exitMessage, super.width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(exitBanner, super.width / 2, height - 30 - exitBanner.getHeight(), Graphics.HCENTER | Graphics.TOP);

        // With swapped soft keys the two button tiles trade places to match the swapped touch
        // corners.
        if (Settings.swapSoftKeys) {
            leftButtonState = 1;
            rightButtonState = 0;
        }

        // The right tile is placed buttonHalfWidth from the right edge; a 60-pixel-wide sheet puts
        // it at screenWidth - 30.
        ImageLoader.drawTile(g, buttonSheet, 0, UiLayout.screenHeight - 21, 2, 1, leftButtonState, 0);
        ImageLoader.drawTile(g, buttonSheet, UiLayout.screenWidth - buttonHalfWidth, UiLayout.screenHeight - 21, 2, 1, rightButtonState, 0);
    }

    /**
     * State 10 draws the title pair above the prompt, while state 2 shows only the prompt and the
     * labels on black.
     */
    public final void paintSoundPrompt(Graphics g) {

        Font font = g.getFont();
        g.setColor(0);

        g.fillRect(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);

        // The four fields are filled together on first paint, so a non-null titleImage means both
        // heights are cached.
        if (titleImage == null) {
            titleImage = ImageLoader.load("logo");
            titleHeight = titleImage.getHeight();
            subtitleImage = ImageLoader.load("logo2");
            subtitleHeight = subtitleImage.getHeight();
        }

        if (state == 10) {
            // The pair is centred as one block: for height 320 with images 100 and 40 pixels tall,
            // the title starts at y 90 and the subtitle at 190.
            g.drawImage(titleImage, UiLayout.screenWidth / 2, (UiLayout.screenHeight - titleHeight - subtitleHeight) / 2, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(subtitleImage, UiLayout.screenWidth / 2, (UiLayout.screenHeight - titleHeight - subtitleHeight) / 2 + titleHeight, Graphics.HCENTER | Graphics.TOP);
        }

        g.setColor(16777215);
        String prompt = "是否开启声音？";
        // Centred by subtracting half the text width, and raised 5 pixels above the soft-key label
        // row.
        g.drawString(prompt, UiLayout.screenWidth / 2 - font.stringWidth(prompt) / 2, UiLayout.screenHeight - font.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
        g.setColor(16777215);
        // With swapped keys the left label reads no and the right one yes, matching
        // onPointerReleased, where swapping makes the left corner cancel.
        if (Settings.swapSoftKeys) {
            g.drawString("否", 0, UiLayout.screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString("是", UiLayout.screenWidth - font.stringWidth("是"), UiLayout.screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString("是", 0, UiLayout.screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString("否", UiLayout.screenWidth - font.stringWidth("否"), UiLayout.screenHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }

    }

    /**
     * Each paint sleeps 100 ms and advances animFrame by one, so the 40 frames before the splash
     * ends take at least about 4 seconds. Frames 0 to 9 show one still set, 10 to 29 cycle three
     * images, and 30 to 39 show a closing set.
     */
    public final void paintSplash(Graphics g) {
        GuiUtil.sleepMillis(100L);
        g.setColor(0);
        g.fillRect(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
        if (splashImage == null) {
            splashImage = ImageLoader.load("logo7");
        }

        int x = (UiLayout.screenWidth - splashImage.getWidth()) / 2;
        int y = (UiLayout.screenHeight - splashImage.getHeight()) / 2;
        if (splashImage != null) {
            g.drawImage(splashImage, x, y, Graphics.LEFT | Graphics.TOP);
        }

        // Offsets from the splash image's top-left corner to the row where the frame images are
        // drawn.
        x += 33;
        y += 54;
        if (animFrame < 10) {
            if (frameImage1 == null) {
                frameImage1 = ImageLoader.load("logo2");
                frameImage2 = ImageLoader.load("logo0");
                frameImage3 = ImageLoader.load("logo1");
            }

            if (frameImage1 != null) {
                g.drawImage(frameImage1, x + 11, y + 80, Graphics.LEFT | Graphics.TOP);
            }

            if (frameImage2 != null) {
                g.drawImage(frameImage2, x + 63, y + 87, Graphics.LEFT | Graphics.TOP);
            }

            if (frameImage3 != null) {
                g.drawImage(frameImage3, x + 115, y + 87, Graphics.LEFT | Graphics.TOP);
            }
        } else if (animFrame < 30) {
            // The phase-one images are still loaded at frame 10, so the animFrame == 10 test
            // forces the switch to the new set; the null test reloads them if they are missing.
            if (frameImage1 == null || animFrame == 10) {
                frameImage1 = ImageLoader.load("logo5");
                frameImage2 = ImageLoader.load("logo8");
                frameImage3 = ImageLoader.load("logo9");
            }

            // Each of the three slots picks an image by animFrame % 3, with the middle slot one
            // step ahead of the outer two: at frame 12 the outer slots show frameImage1 and the
            // middle slot frameImage2.
            if (frameImage1 != null && animFrame % 3 == 0) {
                g.drawImage(frameImage1, x + 10, y + 72, Graphics.LEFT | Graphics.TOP);
            } else if (frameImage2 != null && animFrame % 3 == 1) {
                g.drawImage(frameImage2, x + 10, y + 72, Graphics.LEFT | Graphics.TOP);
            } else if (frameImage3 != null) {
                g.drawImage(frameImage3, x + 10, y + 72, Graphics.LEFT | Graphics.TOP);
            }

            if (frameImage2 != null && animFrame % 3 == 0) {
                g.drawImage(frameImage2, x + 62, y + 72, Graphics.LEFT | Graphics.TOP);
            } else if (frameImage3 != null && animFrame % 3 == 1) {
                g.drawImage(frameImage3, x + 62, y + 72, Graphics.LEFT | Graphics.TOP);
            } else if (frameImage1 != null) {
                g.drawImage(frameImage1, x + 62, y + 72, Graphics.LEFT | Graphics.TOP);
            }

            if (frameImage1 != null && animFrame % 3 == 0) {
                g.drawImage(frameImage1, x + 114, y + 72, Graphics.LEFT | Graphics.TOP);
            } else if (frameImage2 != null && animFrame % 3 == 1) {
                g.drawImage(frameImage2, x + 114, y + 72, Graphics.LEFT | Graphics.TOP);
            } else if (frameImage3 != null) {
                g.drawImage(frameImage3, x + 114, y + 72, Graphics.LEFT | Graphics.TOP);
            }
        } else if (animFrame < 40) {
            // Only frameImage2 and frameImage3 are replaced; frameImage1 keeps its phase-two image
            // but is not drawn in this phase.
            if (frameImage3 == null || animFrame == 30) {
                frameImage2 = ImageLoader.load("logo2");
                frameImage3 = ImageLoader.load("logo4");
            }

            if (frameImage3 != null) {
                g.drawImage(frameImage3, x + 11, y + 80, Graphics.LEFT | Graphics.TOP);
            }

            if (frameImage2 != null) {
                g.drawImage(frameImage2, x + 63, y + 80, Graphics.LEFT | Graphics.TOP);
            }

            if (frameImage3 != null) {
                g.drawImage(frameImage3, x + 115, y + 80, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            // animation finished: release the images and start the game music
            splashImage = null;
            frameImage1 = null;
            frameImage2 = null;
            frameImage3 = null;
            System.gc();
            // Clearing splashPending keeps the sound prompt from sending the flow into this splash
            // again.
            UiLayout.splashPending = false;
            GuiUtil.closeScreen(this);
            SoundManager.play("w_field", -1);
            return;
        }

        // Reached only for frames below 40, because the final branch returns before the increment.
        ++animFrame;
    }
}
