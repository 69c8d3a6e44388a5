/*
 * Builds and runs a menu of option lists held in a TreeNavigator. buildMenus lays out the lists
 * and the panel size from the current Game settings. handleKey turns each key into navigation, a
 * confirmation dialog, or a write to Game's settings, and render draws the current list. A true
 * result from handleKey tells the caller the menu is finished, and isSubmenuOpen and isBackPending
 * then say which confirmed root entry caused it.
 */
package unnamed;

public final class MenuScreen {
    private TreeNavigator navStack;
    /**
     * Created on first use and then kept; setText replaces its contents for each new prompt.
     */
    private Dialog messageBox;
    /**
     * While true, handleKey sends keys to messageBox instead of the navigator, and render draws
     * the dialog.
     */
    private boolean awaitingConfirm;
    private int panelX;
    private int panelY;
    private int panelWidth;
    /**
     * Set when a root confirmation succeeds. The caller reads these through isSubmenuOpen and
     * isBackPending, and reset clears them.
     */
    private boolean pendingSubmenu;
    private boolean pendingBack;
    /**
     * Holds Game.pendingSwitch as it was when the menus were last built, so that row's notice
     * appears only if the value was off at build time.
     */
    private boolean wasSoundOn;
    /**
     * True while a chosen setting is being applied; handleKey ignores every key during that time.
     */
    private boolean busy;
    private boolean compact;
    /**
     * Records that music was switched from off to on in this session, so that leaving the menu
     * restarts Game.midiIndex.
     */
    private boolean pendingEffect;

    public MenuScreen(boolean flag) {
        compact = flag;
        // reset runs after buildMenus because it uses the navigator that buildMenus creates.
        buildMenus();
        reset();
    }

    /**
     * handleKey and render use navStack without a null check, so neither may run after this.
     */
    public final void release() {
        if (messageBox != null) {
            messageBox.clear();
            messageBox = null;
        }
        if (navStack != null) {
            navStack.clear();
            navStack = null;
        }
    }

    private void buildMenus() {
        navStack = null;
        navStack = new TreeNavigator();
        busy = false;
        // Compact mode has three root entries and full mode has four; handleKey's root cases
        // depend on these positions.
        OptionSelector[] rootItems = new OptionSelector[compact ? 3 : 4];
        rootItems[0] = new OptionSelector(Localization.getText(262), null);
        if (compact) {
            rootItems[1] = new OptionSelector(Localization.getText(27), null);
            rootItems[2] = new OptionSelector(Localization.getText(37), null);
        } else {
            rootItems[1] = new OptionSelector(Localization.getText(44), null);
            rootItems[2] = new OptionSelector(Localization.getText(250), null);
            rootItems[3] = new OptionSelector(Localization.getText(1), null);
        }

        OptionSelector[] displayItems = new OptionSelector[3];
        displayItems[0] = new OptionSelector(Localization.getText(19), new String[] {
                    Localization.getText(254), Localization.getText(253)
                });
        displayItems[1] = new OptionSelector(Localization.getText(18), new String[] {
                    Localization.getText(254), Localization.getText(253)
                });
        displayItems[2] = new OptionSelector(Localization.getText(17), new String[] {
                    Localization.getText(254), Localization.getText(253)
                });
        OptionSelector[] audioItems = new OptionSelector[5];
        audioItems[4] = new OptionSelector(LanguageStrings.getString(0), null);
        OptionSelector[] deviceItems = new OptionSelector[2];
        deviceItems[0] = new OptionSelector(LanguageStrings.getString(0), new String[] {
                    Localization.getText(254), Localization.getText(253)
                });
        deviceItems[1] = new OptionSelector(LanguageStrings.getString(7), null);
        OptionSelector[] resetItems = new OptionSelector[1];
        resetItems[0] = new OptionSelector(null, null);
        audioItems[0] = new OptionSelector(Localization.getText(256),
                                  new String[] {
                                          Localization.getText(258), Localization.getText(259), Localization.getText(257), Localization.getText(253)
                                      });
        audioItems[1] = new OptionSelector(Localization.getText(260),
                                  new String[] {
                                          Localization.getText(254), Localization.getText(253)
                                      });
        audioItems[2] = new OptionSelector(Localization.getText(255),
                                  new String[] {
                                          Localization.getText(246), Localization.getText(241)
                                      });
        audioItems[3] = new OptionSelector(Localization.getText(16), null);
        // Each list is registered under an id that handleKey and render switch on. The root is 3
        // in compact mode or 0 otherwise, and lists 1, 2, 4 and 5 exist only in full mode.
        navStack.addNodes(compact ? 3 : 0, null, rootItems);
        if (!compact) {
            navStack.addNodes(1, new int[] {
                                  2
                              }, audioItems);
            navStack.addNodes(2, new int[] {
                                  2, 3
                              }, displayItems);
            // Music row: index 3 means off. Indices 0..2 are turned back into a level through
            // Game.volumes when the row changes.
            audioItems[0].setIndex(!Game.soundOn ? 3 : Game.volume == 40 ? 0 : Game.volume == 70 ? 1 : 2);
            // Two-value rows use index 0 for on and 1 for off, which matches the choice == 0 tests
            // in handleKey.
            audioItems[1].setIndex(Game.sfxOn ? 0 : 1);
            audioItems[2].setIndex(Game.language);
            displayItems[0].setIndex(Game.sensorEnabled ? 0 : 1);
            displayItems[1].setIndex(Game.pendingSwitch ? 0 : 1);
            displayItems[2].setIndex(Game.vibrateEnabled ? 0 : 1);
            wasSoundOn = Game.pendingSwitch;
            navStack.addNodes(4, new int[] {
                                  2, 4
                              }, deviceItems);
            navStack.addNodes(5, new int[] {
                                  2, 4, 1
                              }, resetItems);
            deviceItems[0].setIndex(Game.tiltEnabled ? 0 : 1);
        }
        // panelWidth ends as the widest text any list can show. That covers each root entry and,
        // for each option row, the widest "label value" pair, or the plain text when the row has
        // no values.
        panelWidth = 0;
        for (int i = 0; i < rootItems.length; i++) {
            int width;
            if ((width = TextWindows.measureWidth(rootItems[i].getDisplayText())) > panelWidth) {
                panelWidth = width;
            }
        }
        for (int i = 0; i < audioItems.length; i++) {
            int width = 0;
            if (audioItems[i].getItemCount() > 0) {
                for (int j = 0; j < audioItems[i].getItemCount(); j++) {
                    width = Math.max(width, TextWindows.measureWidth(new StringBuffer().append(audioItems[i].getLabel())
                                                  .append(" ").append(audioItems[i].getItem(j)).toString()));
                }

                if (width > panelWidth) {
                    panelWidth = width;
                }
            } else {
                int textWidth;
                if ((textWidth = TextWindows.measureWidth(audioItems[i].getDisplayText())) > panelWidth) {
                    panelWidth = textWidth;
                }
            }
        }
        for (int i = 0; i < deviceItems.length; i++) {
            int width = 0;
            if (deviceItems[i].getItemCount() > 0) {
                for (int j = 0; j < deviceItems[i].getItemCount(); j++) {
                    width = Math.max(width, TextWindows.measureWidth(new StringBuffer().append(deviceItems[i].getLabel())
                                                  .append(" ").append(deviceItems[i].getItem(j)).toString()));
                }

                if (width > panelWidth) {
                    panelWidth = width;
                }
            } else {
                int textWidth;
                if ((textWidth = TextWindows.measureWidth(deviceItems[i].getDisplayText())) > panelWidth) {
                    panelWidth = textWidth;
                }
            }
        }
        for (int i = 0; i < displayItems.length; i++) {
            int width = 0;
            if (displayItems[i].getItemCount() > 0) {
                for (int j = 0; j < displayItems[i].getItemCount(); j++) {
                    width = Math.max(width, TextWindows.measureWidth(new StringBuffer().append(displayItems[i].getLabel())
                                                  .append(" ").append(displayItems[i].getItem(j)).toString()));
                }

                if (width > panelWidth) {
                    panelWidth = width;
                }
            } else {
                int textWidth;
                if ((textWidth = TextWindows.measureWidth(displayItems[i].getDisplayText())) > panelWidth) {
                    panelWidth = textWidth;
                }
            }
        }

        // Centered, then widened by 10 on each side. With a 240-wide screen and a widest text of
        // 100, panelX is 120 - 50 - 10 = 60 and panelWidth becomes 120, spanning 60 to 180.
        panelX = (Game.screenWidth >> 1) - (panelWidth >> 1) - 10;
        // The list starts at scaled row 112, raised by two thirds of a font height: 8 for a font
        // size of 12.
        panelY = AlignedDraw.scaleX(ResourceLoader.scaleHeight(112)) - (Assets.fontSize << 1) / 3;
        panelWidth += 20;
    }

    public final void rewindSelection() {
        // Steps back until the first entry is selected.
        while (navStack.getCurrentIndex() != 0)
            navStack.previous();
    }

    public final void reset() {
        pendingBack = false;
        pendingSubmenu = false;
        // Moves the navigator up one level and drops any pending result or open dialog.
        navStack.ascend();
        awaitingConfirm = false;
        pendingEffect = false;
    }

    public final boolean handleKey(int key) {
        // The select key is ignored while the input handler's keyLocked is set, and every key is
        // ignored while a setting is applied.
        if (busy || Game.inputHandler.keyLocked && key == Game.keySelect)
            return false;
        int nodeId = navStack.getCurrentId();
        int index = navStack.getCurrentIndex();
        switch (nodeId) {
        case 0:
            switch (index) {
            case 1:
            case 3:
                // Root entries 1 and 3 need two presses. The first opens the dialog. The second
                // confirms if the dialog's blink state is on, which keyUp toggles below, and
                // cancels otherwise.
                if (key == Game.keySelect)
                    if (awaitingConfirm) {
                        if (messageBox.isBlinkOn()) {
                            awaitingConfirm = false;
                            if (index == 1)
                                pendingSubmenu = true;
                            else
                                pendingBack = true;
                            return true;
                        }
                        awaitingConfirm = false;
                        return false;
                    } else {
                        if (messageBox == null)
                            messageBox = new Dialog();
                        // Entry 1 uses text 45; entry 3 uses 269 or 0 depending on the stage's
                        // selected cell.
                        messageBox.setText(Localization.getText(index == 1 ? 45 : Game.scoreboard.getStage().getSelectedCell().isKindOne() ? 269 : 0), true);
                        // Setting this makes the dialog block below consume the same key, so
                        // descend is not reached.
                        awaitingConfirm = true;
                    }
                break;

            case 0:
                if (key == Game.keySelect) {
                    // Entry 0 closes the menu with no pending flag; music restarts only if it was
                    // switched on during this session.
                    if (Game.sound != null && pendingEffect && Game.midiIndex >= 0)
                        Game.sound.playMidi(Game.midiIndex);
                    pendingSubmenu = false;
                    pendingBack = false;
                    return true;
                }
                break;

            case 2:
            default:
                break;
            }
            break;

        case 2:
            // Dismisses the notice that the pendingSwitch row opens.
            if (awaitingConfirm && (key == Game.keySelect || key == Game.keyBack)) {
                awaitingConfirm = false;
                return false;
            }
            break;

        case 3:
            switch (index) {
            case 0:
                if (key == Game.keySelect || key == Game.keyHelp)
                    return true;
                // other keys fall through to the confirmation handling below
            case 1:
            case 2:
                // Compact entries 1 and 2 use the same two-press confirmation as the full root,
                // with texts 267 and 269.
                if (key == Game.keySelect || key == Game.keyHelp)
                    if (awaitingConfirm) {
                        if (messageBox.isBlinkOn()) {
                            if (index == 1)
                                pendingSubmenu = true;
                            else
                                pendingBack = true;
                            return true;
                        }
                        awaitingConfirm = false;
                    } else {
                        if (messageBox == null)
                            messageBox = new Dialog();
                        messageBox.setText(Localization.getText(index == 1 ? 267 : 269), true);
                        awaitingConfirm = true;
                    }
                break;

            default:
                break;
            }
            // Back on the compact root closes the menu whatever entry is selected.
            if (key == Game.keyBack) {
                if (Game.sound != null && pendingEffect && Game.midiIndex >= 0)
                    Game.sound.playMidi(Game.midiIndex);
                return true;
            }
            break;

        case 5:
            // The first press shows text 6 and requests a sensor reset immediately. The second
            // press only dismisses the notice and goes up one level.
            if (key == Game.keySelect || key == Game.keyHelp) {
                if (awaitingConfirm) {
                    awaitingConfirm = false;
                    navStack.ascend();
                    return false;
                } else {
                    if (messageBox == null)
                        messageBox = new Dialog();
                    messageBox.setText(LanguageStrings.getString(6), false);
                    SensorReader.requestReset();
                    awaitingConfirm = true;
                }
            }
            break;

        default:
            break;
        }
        // While a dialog is open no navigation happens: back dismisses it, up toggles its blink
        // state, down ticks it, and the key is consumed.
        if (awaitingConfirm) {
            if (key == Game.keyBack)
                awaitingConfirm = false;
            if (key == Game.keyUp)
                messageBox.toggleBlink();
            if (key == Game.keyDown)
                messageBox.tick();
            return false;
        }
        if (key == Game.keyUp)
            navStack.previous();
        if (key == Game.keyDown)
            navStack.next();
        // Left and right go to the navigator and are then also applied as a setting change below.
        if (key == Game.keyLeft)
            navStack.fireExit();
        if (key == Game.keyRight)
            navStack.fireEnter();
        if (key == Game.keySelect)
            navStack.descend();
        if (key == Game.keyBack) {
            // Backing out of list 1 saves the options; backing out of lists 2 and 4 calls nothing
            // here.
            if (navStack.getCurrentId() == 1)
                SaveStore.saveOptions();
            // Back at root id 0 closes the menu the same way root entry 0 does.
            if (navStack.getCurrentId() == 0) {
                if (Game.sound != null && pendingEffect && Game.midiIndex >= 0)
                    Game.sound.playMidi(Game.midiIndex);
                pendingSubmenu = false;
                pendingBack = false;
                return true;
            }
            navStack.ascend();
        }
        // After navigation, a select, left or right in list 1, 2 or 4 reads the current row and
        // its chosen value index and writes it into Game's settings.
        if ((navStack.getCurrentId() == 1 || navStack.getCurrentId() == 2 || navStack.getCurrentId() == 4) && (key == Game.keySelect || key == Game.keyLeft || key == Game.keyRight)) {
            int row = navStack.getCurrentIndex();
            int choice = navStack.getNode(navStack.getCurrentIndex()).getIndex();
            busy = true;
            switch (navStack.getCurrentId()) {
            case 1:
                switch (row) {
                case 0:
                    // Choice 3 turns music off and frees the sound manager; choices 0 to 2 pick a
                    // level from Game.volumes.
                    if (choice == 3) {
                        Game.soundOn = false;
                        if (Game.sound != null) {
                            Game.sound.stopAll();
                            Game.sound.release();
                            Game.sound = null;
                        }
                        break;
                    }
                    // Evaluated before soundOn is set, so it catches only an off-to-on switch.
                    pendingEffect |= !Game.soundOn;
                    Game.soundOn = true;
                    if (Game.sound == null)
                        Game.sound = new SoundManager();
                    Game.volume = Game.volumes[choice];
                    if (Game.sound != null)
                        Game.sound.setVolume(Game.volume);
                    break;
                case 1:
                    Game.sfxOn = choice == 0;
                    break;
                case 2:
                    Game.localization.loadLanguage(choice);
                    Game.language = Localization.getLanguage();
                    // rebuild the menus in the new language and return to the same entry
                    buildMenus();
                    // buildMenus replaced the navigator, so these steps retrace root entry 2 and
                    // then row 2 of list 1. They must be kept in step with any change to the order
                    // in buildMenus.
                    navStack.next();
                    navStack.next();
                    navStack.descend();
                    navStack.next();
                    navStack.next();
                    navStack.getNode(navStack.getCurrentIndex()).setIndex(choice);
                    break;
                default:
                    break;
                }
                break;
            case 2:
                switch (row) {
                case 0:
                    // One choice sets three flags together.
                    Game.sensorEnabled = choice == 0;
                    Game.minimapEnabled = choice == 0;
                    Game.modelsDirty = choice == 0;
                    break;
                case 1:
                    Game.pendingSwitch = choice == 0;
                    // Turning this row on when it was off at build time opens notice 270, which
                    // the id 2 case above dismisses.
                    if (!wasSoundOn && Game.pendingSwitch) {
                        if (messageBox == null)
                            messageBox = new Dialog();
                        messageBox.setText(Localization.getText(270), false);
                        awaitingConfirm = true;
                    }
                    break;
                case 2:
                    Game.vibrateEnabled = choice == 0;
                    break;
                default:
                    break;
                }
                break;
            case 4:
                if (row == 0)
                    Game.tiltEnabled = choice == 0;
                break;
            default:
                break;
            }
            busy = false;
        }

        // Plain navigation and setting changes never end the menu.
        return false;
    }

    public final boolean isBackPending() {
        return pendingBack;
    }

    public final boolean isSubmenuOpen() {
        return pendingSubmenu;
    }

    public final void render() {
        Assets.resetScroll();
        // The root lists show only the first label; the other lists also show text 5.
        if (navStack.getCurrentId() == 0 || navStack.getCurrentId() == 3) {
            Assets.drawConfirmBar(Localization.getText(3), "");
        } else {
            Assets.drawConfirmBar(Localization.getText(3), Localization.getText(5));
        }
        // The frame's height fits every entry of the current list, plus half a text height and 10
        // pixels.
        Assets.drawFrame(
                panelX, panelY,
                panelWidth,
                navStack.getCount() * Assets.fontSize + TextWindows.getHeight() / 2 + 10);
        // Clipped one pixel inside the frame so the highlight and text stay within it; the clip is
        // reset to the full screen afterwards.
        AlignedDraw.setClipAligned(panelX + 1, 0, panelWidth - 2, Game.screenHeight);
        TextWindows.setMode((byte) 0);
        if (!navStack.isLeaf()) {
            int row = navStack.getCurrentIndex();
            int yOffset = 0;
            // On screen type 61455 the highlight bar is drawn 2 pixels higher.
            if (Game.screenType == 61455)
                yOffset = -2;
            AlignedDraw.drawImageAligned(Assets.getHighlightBar(), 0, yOffset + AlignedDraw.scaleX(ResourceLoader.scaleHeight(112)) + row * Assets.fontSize, 7827456);
            int line = 0;
            for (int i = 0; i < navStack.getCount(); i++) {
                String text = navStack.getNode(i).getDisplayText();
                int lineIndex = line;
                int selectedIndex = navStack.getCurrentIndex();
                AlignedDraw.drawStringWithAlign(text, 0, AlignedDraw.scaleX(ResourceLoader.scaleHeight(112)) + line * Assets.fontSize, 7827456);

                line++;
            }

        }
        AlignedDraw.setClipAligned(0, 0, Game.screenWidth, Game.screenHeight);
        if (navStack.getCurrentId() == 5) {
            TextWindows.setMode((byte) 0);
            // The wrap width is the screen width less twice the indented margin, and 20 less again
            // on other screen types. The frame is then resized to the wrapped line count.
            String[] lines = TextWindows.wrapTextReset(LanguageStrings.getString(5), Game.screenWidth - 2 * (panelX + ResourceLoader.scaleWidth(6)) - (Game.screenType != 61455 ? 20 : 0));
            Assets.drawFrame(
                    panelX, panelY,
                    panelWidth,
                    lines.length * Assets.fontSize + TextWindows.getHeight() + 10);
            if (Game.screenType != 61455)
                AlignedDraw.drawStringArray(lines, panelX + 2 * ResourceLoader.scaleWidth(6), panelY);
            else
                AlignedDraw.drawStringArray(lines, panelX + ResourceLoader.scaleWidth(6), panelY + ResourceLoader.scaleHeight(6));
        }
        if (awaitingConfirm) {
            messageBox.draw();
        }
        // The bar is drawn last so it sits over the dialog. At root id 0 its second label is text
        // 26 while a dialog is open and 262 otherwise.
        if (awaitingConfirm) {
            Assets.drawConfirmBar(Localization.getText(3), navStack.getCurrentId() == 0 ? Localization.getText(26) : Localization.getText(5));
        } else {
            Assets.drawConfirmBar(Localization.getText(3), navStack.getCurrentId() == 0 ? Localization.getText(262) : Localization.getText(5));
        }
    }
}
