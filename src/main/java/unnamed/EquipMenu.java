/*
 * Lists the stage's items of one of four categories as scrollable rows showing price, localized
 * name and an equipped icon. The player can buy, swap or sell the selected item with stage money.
 * refresh rebuilds per-category lists of indices into the stage item array, keeping items whose
 * required level is within the scoreboard limit. It must run before any selection, equip or draw
 * call, since those read the lists. The scrollbar thumb is sized in refresh and positioned in
 * updateThumb. buildExtraLabels separately builds name strings from stage items.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Scrollable equipment selection menu with four item categories.
 */
public final class EquipMenu {

    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * One array per category, holding indices into the stage item array. It is null after
     * clearItems.
     */
    private int[][] itemsByCategory;
    private int thumbHeight;
    /**
     * Scrollbar thumb size and position in pixels. A thumb height of 0 hides the scrollbar.
     */
    private int thumbOffset;
    private int category;
    /**
     * Index into itemsByCategory[category], not into the stage item array.
     */
    private int selected;
    /**
     * First visible row. Rows scrollTop to scrollTop + visibleRows - 1 are drawn.
     */
    private int scrollTop;
    private int visibleRows;
    private int rowHeight;
    private Image icon;

    public EquipMenu(int extraId, int y, int width, int height) {
        rowHeight = 20;
        x = 2;
        this.y = y;
        this.width = width;
        this.height = height;
        selected = 0;
        scrollTop = 0;
        category = 0;
        switch (Game.screenType) {
            case 61455:
                rowHeight = 20;
                break;
            case 983280:
            case 15732480:
                rowHeight = 14;
                break;
        }
        // Number of rows that fit fully; height 100 with 14-pixel rows gives 7.
        visibleRows = height / rowHeight;
        icon = ResourceLoader.loadImage(new StringBuffer().append(Main.AppRoot.interfacePath).append("equip.png").toString());
    }

    public final void clearItems() {
        // Until refresh runs again, every method that reads the lists throws NullPointerException.
        itemsByCategory = null;
    }

    public final void refresh() {
        itemsByCategory = new int[4][];
        int[] counts = new int[4];

        // Count visible items per category (level check: item must be unlocked for display)
        Item[] allItems = Game.scoreboard.getStage().getItems();
        // The first pass counts and the second fills, so each category array is exactly sized.
        // Both passes must apply the same level test, or the fill would overrun or leave zeros.
        // category() must return 0 to 3.
        for (int i = 0; i < allItems.length; i++) {
            if (allItems[i].requiredLevel() <= Game.scoreboard.getLimit()) {
                counts[allItems[i].category()]++;
            }
        }

        for (int i = 0; i < itemsByCategory.length; i++) {
            itemsByCategory[i] = new int[counts[i]];
        }

        // Fill with item indices
        int[] fill = new int[4];
        for (int i = 0; i < allItems.length; i++) {
            if (allItems[i].requiredLevel() <= Game.scoreboard.getLimit()) {
                itemsByCategory[allItems[i].category()][fill[allItems[i].category()]++] = i;
            }
        }

        thumbHeight = 0;
        if (itemsByCategory[category].length > 0 && itemsByCategory[category].length > visibleRows) {
            // The thumb shows the visible fraction of the list: height 100, 5 visible rows and 20
            // items give 25. When there are no more items than rows, it stays 0 and no scrollbar
            // is drawn.
            thumbHeight = (int) (height * ((float) visibleRows / itemsByCategory[category].length));
        }
        updateThumb();
    }

    public final Item getSelectedItem() {
        // Returns null for an empty category rather than indexing an empty array.
        if (itemsByCategory[category].length > 0) {
            Item[] allItems = Game.scoreboard.getStage().getItems();
            return allItems[itemsByCategory[category][selected]];
        }
        return null;
    }

    public final int getSelectedIndex() {
        return selected;
    }

    /**
     * id is used directly as an index into the active spec's equipped array.
     */
    private static boolean isEquipped(int id) {
        return Game.scoreboard.getStage().getActiveSpec().equipped[id];
    }

    public final boolean equipSelected() {
        if (itemsByCategory[category].length > 0) {
            Item[] gameItems = Game.scoreboard.getStage().getItems();
            Item item = gameItems[itemsByCategory[category][selected]];
            int cost = item.price();

            // Subtract price of already-equipped items in the same category
            if (item.category() != 3) {
                for (int i = 0; i < itemsByCategory[category].length; i++) {
                    if (isEquipped(itemsByCategory[category][i])) {
                        cost -= Game.scoreboard.getStage().getItems()[itemsByCategory[category][i]].price();
                    }
                }
            }

            if (!Game.scoreboard.isLocked(item)) {
                // Choosing an equipped item sells it back at its full price.
                if (isEquipped(itemsByCategory[category][selected])) {
                    if (Game.sound != null) {
                        Game.sound.playSfx(2);
                    }
                    Game.scoreboard.getStage().getActiveSpec().unequip(item.getId());
                    Game.scoreboard.getStage().addMoney(item.price());
                    updateThumb();
                    return true;
                } else if (cost <= Game.scoreboard.getStage().getMoney()) {
                    if (Game.sound != null) {
                        Game.sound.playSfx(2);
                    }
                    // findSlot gives the item this one displaces, or null, and that item's price
                    // is refunded. Money therefore changes by refund minus price, e.g. -300 + 200
                    // = -100.
                    Item removedItem = Game.scoreboard.getStage().getActiveSpec().findSlot(item);
                    int refund = removedItem == null ? 0 : removedItem.price();
                    Game.scoreboard.getStage().getActiveSpec().equip(item.getId());
                    Game.scoreboard.getStage().addMoney(-item.price() + refund);
                    updateThumb();
                    return true;
                }
            }
        }
        return false;
    }

    public final int getCategory() {
        return category;
    }

    public final void selectPrevious() {
        // Moving above the first visible row scrolls the window up one row. At index 0 nothing
        // changes.
        if (selected > 0) {
            selected--;
            if (selected < scrollTop) {
                scrollTop--;
            }
        }
        updateThumb();
    }

    public final void selectNext() {
        if (selected < itemsByCategory[category].length - 1) {
            selected++;
        }
        // Keeps the selected row inside the visible window by scrolling down one row when the
        // selection passes the bottom.
        if (selected >= scrollTop + visibleRows) {
            scrollTop++;
        }
        updateThumb();
    }

    // Categories cycle through 0-3
    public final void previousCategory() {
        // Wraps 0 to 3. selected and scrollTop reset, and the thumb is sized for the new category.
        category--;
        if (category < 0) {
            category = 3;
        }
        selected = 0;
        scrollTop = 0;
        refresh();
    }

    public final void nextCategory() {
        // Wraps 3 to 0 and resets the same way as previousCategory.
        category++;
        if (category >= 4) {
            category = 0;
        }
        selected = 0;
        scrollTop = 0;
        refresh();
    }

    private void updateThumb() {
        thumbOffset = 0;
        // The offset is the scrolled fraction of the height: height 100, scrollTop 4 and 20 items
        // give 20. For an empty category with scrollTop 0, the float division yields NaN, which
        // casts to 0 without an exception.
        thumbOffset = (int) (height * ((float) scrollTop / itemsByCategory[category].length));
    }

    public final void draw() {
        // Draws at most visibleRows rows starting at scrollTop, stopping early at the end of the
        // list.
        for (int i = scrollTop; i < itemsByCategory[category].length && i < scrollTop + visibleRows; i++) {
            Game.graphics.setColor(0);
            if (i == selected) {
                // The highlight is drawn before the text so the text lands on top of it, 2 pixels
                // above the row's text y.
                AlignedDraw.drawImageAligned(Assets.getHighlightBar(), 0, -2 + y + (i - scrollTop) * rowHeight, 7827456);
            }
            Item item = Game.scoreboard.getStage().getItems()[itemsByCategory[category][i]];
            Item displayItem = item;
            // Right margin for the price column: 20 pixels, except 0 on one screen type.
            int padding = Game.screenType != 61455 ? 20 : 0;

            if (Game.scoreboard.isLocked(displayItem)) {
                TextWindows.setMode((byte) 0);
                // Locked items hide both name and price, and no equipped icon is drawn for them.
                AlignedDraw.drawStringWithAlign("??? $",
                        x + width - TextWindows.getTextWidth("??? $") - padding,
                        y + (i - scrollTop) * rowHeight, 5591040);
                AlignedDraw.drawStringWithAlign("???", x, y + (i - scrollTop) * rowHeight, 5591040);
            } else {
                TextWindows.setMode((byte) 0);
                // The price is right-aligned by subtracting its text width and the padding from
                // the right edge.
                AlignedDraw.drawStringWithAlign(
                        new StringBuffer().append(displayItem.price()).append(" $").toString(),
                        x + width
                                - TextWindows.getTextWidth(
                                new StringBuffer().append(displayItem.price()).append(" $").toString())
                                - padding,
                        y + (i - scrollTop) * rowHeight, 5591040);

                boolean equipped = isEquipped(displayItem.getId());
                // The name comes from a table indexed by scoreboard slot and item id. When the
                // item is equipped, the name shifts right by the icon width plus 2, past the icon
                // drawn at the row start.
                AlignedDraw.drawStringWithAlign(
                        Localization.getText(Localization.TABLE_TEXT_IDS[Game.scoreboard.getSlot()][displayItem.getId()]),
                        x + (equipped ? icon.getWidth() + 2 : 0), y + (i - scrollTop) * rowHeight, 5591040);
                if (equipped) {
                    AlignedDraw.drawImage(icon, x, y + (i - scrollTop) * rowHeight);
                }
            }
        }

        // Scrollbar
        if (thumbHeight > 0) {
            Game.graphics.setColor(0);
            // The outline spans the full menu height 5 pixels in from the right edge, and the
            // thumb is filled inside it at thumbOffset.
            Game.graphics.drawRect(x + width - 5, y, 5, height);
            Game.graphics.fillRect(x + width - 5, y + thumbOffset, 5, thumbHeight);
        }
    }

    public static String[] buildExtraLabels(int id, boolean useAll, boolean useSubset) {
        // Side effect: makes the scoreboard slot the stage's active index before the active spec
        // is read.
        Game.scoreboard.getStage().setActiveIndex(Game.scoreboard.getSlot());
        boolean[] equipped = Game.scoreboard.getStage().getActiveSpec().equipped;
        Item[] inventoryItems = Game.scoreboard.getStage().getItems();
        int count = 0;
        boolean frontSeen = false;
        boolean rearSeen = false;

        // Count included items
        for (int i = 0; i < equipped.length; i++) {
            // An item qualifies when it is equipped, or useAll is set. Without useSubset, it also
            // qualifies when it is not category 3 and the selected row's stage id is at most its
            // required level. A category 3 item qualifies when its required level equals that id.
            // Without useSubset, once any category 0 or 1 item is taken, later category 0 and 1
            // items are skipped.
            if ((equipped[i] || useAll || !useSubset && inventoryItems[i].category() != 3
                    && Game.scoreboard.getStage().getSelectedRow().getStageId() <= inventoryItems[i].requiredLevel()
                    || !useSubset && inventoryItems[i].category() == 3
                    && inventoryItems[i].requiredLevel() == Game.scoreboard.getStage().getSelectedRow().getStageId())
                    && (useSubset || !frontSeen && !rearSeen
                    || inventoryItems[i].category() != 0 && inventoryItems[i].category() != 1)) {
                // Category 2 items can qualify but get no label.
                if (inventoryItems[i].category() != 2) {
                    count++;
                }
                if (!useSubset && !frontSeen && inventoryItems[i].category() == 0) {
                    frontSeen = true;
                }
                if (!useSubset && !rearSeen && inventoryItems[i].category() == 1) {
                    rearSeen = true;
                }
            }
        }

        // The flags are cleared so the second pass repeats the first pass's choices exactly and
        // fills all count slots.
        frontSeen = false;
        rearSeen = false;
        if (count > 0) {
            String[] result = new String[count];
            int j = 0;
            for (int i = 0; i < equipped.length; i++) {
                if ((equipped[i] || useAll || !useSubset && inventoryItems[i].category() != 3
                        && Game.scoreboard.getStage().getSelectedRow().getStageId() <= inventoryItems[i].requiredLevel()
                        || !useSubset && inventoryItems[i].category() == 3
                        && inventoryItems[i].requiredLevel() == Game.scoreboard.getStage().getSelectedRow().getStageId())
                        && (useSubset || !frontSeen && !rearSeen
                        || inventoryItems[i].category() != 0 && inventoryItems[i].category() != 1)) {
                    if (inventoryItems[i].category() != 2) {
                        int slot = j++;
                        Item item = inventoryItems[i];
                        // Example: id 6 without useSubset gives tier 4. An item of category 1 with
                        // id 5 then yields extra_4_1_1, where the last number is the id minus four
                        // times the category.
                        int tier = useSubset || id < 4 ? id : 4;
                        result[slot] = new String[]{
                                new StringBuffer().append("extra_")
                                        .append(tier).append("_").append(item.category()).append("_")
                                        .append(item.getId() - (item.category() << 2))
                                        .toString()
                        }[0];
                    }
                    if (!useSubset && !frontSeen && inventoryItems[i].category() == 0) {
                        frontSeen = true;
                    }
                    if (!useSubset && !rearSeen && inventoryItems[i].category() == 1) {
                        rearSeen = true;
                    }
                }
            }
            return result;
        }
        // Returns null, not an empty array, when nothing qualifies.
        return null;
    }
}
