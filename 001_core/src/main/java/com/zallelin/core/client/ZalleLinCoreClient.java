/*
 * Keeps the client's copy of the player's bending state and turns it into HUD and input behaviour.
 * Two network receivers write chi, element, points and XP from server payloads into static fields,
 * and the getters expose those fields to other client code. Each HUD frame draws the chi bar, XP
 * line and stat button from the fields and records the button's bounds and hover state. The tick
 * handler reads that hover state to open the stat screen on a click, also opens it on the X key,
 * and reports left-button press changes to the server.
 */
package com.zallelin.core.client;

import com.zallelin.core.api.BendingLevel;
import com.zallelin.core.api.StatTrees;
import com.zallelin.core.client.screen.ElementalStatScreen;
import com.zallelin.core.network.AttackHeldPayload;
import com.zallelin.core.network.ChiSyncPayload;
import com.zallelin.core.network.StatSyncPayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class ZalleLinCoreClient implements ClientModInitializer {
    /**
     * The fill ratio is chi / maxChi; the HUD draws nothing for the bar while maxChi is zero or
     * negative.
     */
    private static float chi = 0.0f;
    private static float maxChi = 100.0f;
    private static String element = "";
    private static long animationTick = 0L;
    /**
     * Set to 20 by a flashing chi payload and decremented once per HUD render, not per client
     * tick.
     */
    private static int chiFlashTicks = 0;
    private static boolean hasWater = false;

    /**
     * Keys have the form "treeId.nodeIndex" and map to tier counts; getNodeTiers and getStatPoints
     * both depend on this dotted format.
     */
    private static final Map<String, Integer> statPoints = new HashMap<>();
    /**
     * Bumped once per stat sync, so callers can compare against a value they saved earlier to tell
     * when the stats were replaced.
     */
    private static int statRevision = 0;
    public static int getStatRevision() { return statRevision; }

    private static int earnedPoints = 0;
    private static int availablePoints = 0;
    private static float waterXP = 0, fireXP = 0, earthXP = 0, airXP = 0;
    private static float awareness = 0;

    /**
     * Written by renderChiBar in GUI-scaled coordinates; the tick handler only sees them through
     * buttonHovered from the most recent frame.
     */
    private static int buttonX = 0, buttonY = 0, buttonW = 0, buttonH = 0;
    private static boolean buttonHovered = false;
    /**
     * Last-tick states used for edge detection, so a held button or key acts once.
     */
    private static boolean leftMouseWasPressed = false;
    private static boolean xKeyWasPressed = false;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(ChiSyncPayload.TYPE, (payload, context) -> {
            chi = payload.chi();
            maxChi = payload.maxChi();
            element = payload.element();
            hasWater = payload.hasWater();
            if (payload.flash()) {
                chiFlashTicks = 20;
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(StatSyncPayload.TYPE, (payload, context) -> {
            // Cleared first so nodes the server no longer reports disappear. For example,
            // "water.0:3,fire.2:1" yields water.0→3 and fire.2→1, while "water.0" or "fire.1:x"
            // are silently skipped.
            statPoints.clear();
            if (payload.statPointsCsv() != null && !payload.statPointsCsv().isEmpty()) {
                for (String pair : payload.statPointsCsv().split(",")) {
                    String[] parts = pair.split(":");
                    if (parts.length == 2) {
                        try { statPoints.put(parts[0], Integer.parseInt(parts[1])); }
                        catch (NumberFormatException ignored) {}
                    }
                }
            }
            earnedPoints = payload.earnedPoints();
            availablePoints = payload.availablePoints();

            // The stat payload can also change the element, so the HUD and stat screen follow
            // either sync.
            if (!element.equals(payload.element())) {
                element = payload.element();
            }

            waterXP = payload.waterXP();
            fireXP = payload.fireXP();
            earthXP = payload.earthXP();
            airXP = payload.airXP();
            awareness = payload.awareness();
            // Incremented only after every field is written, so a reader that sees the new
            // revision also sees the new values.
            statRevision++;
        });

        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("fractal-bending-core", "chi_bar"),
            (graphics, deltaTracker) -> renderChiBar(graphics)
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean leftPressed = client.mouseHandler.isLeftPressed();

            // Sync attack state with server
            if (leftPressed != leftMouseWasPressed && client.player != null) {
                ClientPlayNetworking.send(new AttackHeldPayload(leftPressed));
            }

            // Acts on the rising edge only, and relies on buttonHovered from the last drawn HUD
            // frame.
            if (leftPressed && !leftMouseWasPressed) {
                if (buttonHovered && client.gui.screen() == null && client.player != null) {
                    openStatScreen();
                }
            }
            leftMouseWasPressed = leftPressed;

            // Keyboard alternative: open stats on key press outside a screen
            if (client.gui.screen() == null && client.player != null
                    && InputConstants.isKeyDown(InputConstants.KEY_X) && !client.player.isShiftKeyDown()) {
                if (!xKeyWasPressed) {
                    openStatScreen();
                }
                xKeyWasPressed = true;
            } else {
                xKeyWasPressed = false;
            }
        });
    }

    /**
     * Sums the tiers over every node of the tree. For example, water.0→3 and water.2→1 give 4 for
     * "water". The trailing dot keeps "water" from matching keys of a tree such as "waterx".
     */
    public static int getStatPoints(String treeId) {
        int total = 0;
        for (var entry : statPoints.entrySet()) {
            if (entry.getKey().startsWith(treeId + ".")) {
                total += entry.getValue();
            }
        }
        return total;
    }
    public static int getNodeTiers(String treeId, int nodeIndex) {
        return statPoints.getOrDefault(treeId + "." + nodeIndex, 0);
    }
    public static int getAvailablePoints() { return availablePoints; }
    public static int getEarnedPoints() { return earnedPoints; }
    /**
     * Matching is case-insensitive using the root locale; any unrecognised element yields 0.
     */
    public static float getXP(String el) {
        return switch (el.toLowerCase(Locale.ROOT)) {
            case "water"  -> waterXP;
            case "fire"   -> fireXP;
            case "earth"  -> earthXP;
            case "air"    -> airXP;
            default       -> 0;
        };
    }
    public static float getAwareness() { return awareness; }
    public static String getElement() { return element; }

    /**
     * With no element chosen, this draws only a prompt, so animationTick and the flash countdown
     * stop advancing.
     */
    private static void renderChiBar(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        if (element == null || element.isEmpty()) {
            String prompt = "/b choose (water/earth/fire/air)";
            int promptX = (graphics.guiWidth() / 2);
            graphics.centeredText(client.font, prompt, promptX, graphics.guiHeight() - 50, 0xFFDAD7FF);
            return;
        }
        if (maxChi <= 0.0f) return;

        animationTick++;
        int barWidth = 106;
        int barHeight = 12;
        // Place the bar right of center, clamped so the bar and its button(s) stay on screen
        int extraBtnSpace = "water".equals(element) ? 40 : 20; // space for button(s)
        int preferredX = (graphics.guiWidth() / 2) + 105;
        int x = Math.max(8, Math.min(preferredX,
                        graphics.guiWidth() - barWidth - extraBtnSpace - 8));
        int y = graphics.guiHeight() - 52;
        // Chi is clamped to 0..1 of max. For example, chi 50 of 100 gives round(102 × 0.5) = 51
        // filled columns, and chi above max fills all 102.
        int innerWidth = Math.round((barWidth - 4) * Math.max(0f, Math.min(1f, chi / maxChi)));

        graphics.fill(x, y, x + barWidth, y + barHeight, 0xCC090B18);
        graphics.outline(x, y, barWidth, barHeight, StatTrees.elementColor(element));
        graphics.fill(x + 2, y + 2, x + barWidth - 2, y + barHeight - 2, 0xAA15132B);

        int chiColorTop, chiColorBottom;
        switch (element == null ? "" : element) {
            case "water" -> { chiColorTop = 0xEE338CFF; chiColorBottom = 0xEE1A4FBF; }
            case "fire"  -> { chiColorTop = 0xEEFF3322; chiColorBottom = 0xEEBF1A0F; }
            case "air"   -> { chiColorTop = 0xEEDDEEFF; chiColorBottom = 0xEE7BA8C8; }
            case "earth" -> { chiColorTop = 0xEE33DD44; chiColorBottom = 0xEE1A9F2A; }
            default      -> { chiColorTop = 0xEE338CFF; chiColorBottom = 0xEE8B35E8; }
        }
        for (int i = 0; i < innerWidth; i++) {
            // Each one-pixel column's top is shifted by a sine of amplitude 1.2, which rounds to
            // −1..1 pixels; adding animationTick makes the wave move across frames.
            int wave = (int) Math.round(Math.sin((i + animationTick * 1.7) * 0.22) * 1.2);
            int top = y + 3 + wave;
            graphics.fillGradient(x + 2 + i, top, x + 3 + i, y + barHeight - 2, chiColorTop, chiColorBottom);
        }

        String label = "CHI " + Math.round(chi) + "/" + Math.round(maxChi);
        int labelColor = 0xFFDAD7FF;
        if (chiFlashTicks > 0) {
            chiFlashTicks--;
            // The label alternates colour every 3 frames, because the modulo-6 check splits frames
            // into 0–2 and 3–5.
            boolean brightFrame = (animationTick % 6L) < 3L;
            labelColor = brightFrame ? 0xFFFF3333 : 0xFFAA1111;
        }
        graphics.centeredText(client.font, label, x + barWidth / 2, y - 10, labelColor);

        // XP bar below chi bar
        float xp = getXP(element);
        int level = BendingLevel.levelNumber(xp);
        graphics.fill(x, y + barHeight + 3, x + barWidth, y + barHeight + 5, 0xFF263447);
        graphics.fill(x, y + barHeight + 3,
                x + Math.round(barWidth * BendingLevel.progress(xp)),
                y + barHeight + 5, StatTrees.elementColor(element));
        graphics.text(client.font,
                "Lv " + level + "/" + BendingLevel.MAX_LEVEL + "  •  "
                        + (availablePoints > 0 ? availablePoints + " points [X]" : "Mastery [X]"),
                x, y + barHeight + 8, 0xFFB6C9DE);

        int btnSize = 16;
        // Place button just to the right of the chi bar
        buttonW = btnSize;
        buttonH = btnSize;
        buttonX = x + barWidth + 4;
        buttonY = y - 2;

        // Manual hover detection — buttonHovered consumed by onInitializeClient click handler
        int mx = (int) client.mouseHandler.xpos();
        int my = (int) client.mouseHandler.ypos();
        double scale = client.getWindow().getGuiScale();
        int scaledMx = (int) (mx / scale);
        int scaledMy = (int) (my / scale);
        buttonHovered = scaledMx >= buttonX && scaledMx <= buttonX + buttonW
                     && scaledMy >= buttonY && scaledMy <= buttonY + buttonH;

        int btnBg = buttonHovered ? 0xE03A3A5C : 0xE01A1A2E;
        int btnBorder = buttonHovered ? 0xFF8B75D7 : 0xFF3A3A5C;
        graphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, btnBg);
        graphics.outline(buttonX, buttonY, buttonW, buttonH, btnBorder);
        String icon = "X";
        int iconColor = buttonHovered ? 0xFFDAD7FF : 0xFFB0B0C0;
        graphics.centeredText(client.font, icon, buttonX + buttonW / 2,
            buttonY + (buttonH - 8) / 2, iconColor);

        // Water source indicator (water element only)
        if ("water".equals(element)) {
            int waterBtnW = 16, waterBtnH = 16;
            int waterBtnX = buttonX + buttonW + 4;
            int waterBtnY = buttonY;
            int waterBtnBg = hasWater ? 0xE01A0612 : 0xE01A1A2E;
            int waterBtnBorder = hasWater ? 0xFF338CFF : 0xFF3A3A5C;
            graphics.fill(waterBtnX, waterBtnY, waterBtnX + waterBtnW, waterBtnY + waterBtnH, waterBtnBg);
            graphics.outline(waterBtnX, waterBtnY, waterBtnW, waterBtnH, waterBtnBorder);
            String waterIcon = "~";
            int waterIconColor = hasWater ? 0xFF66CCFF : 0xFF505060;
            graphics.centeredText(client.font, waterIcon, waterBtnX + waterBtnW / 2,
                waterBtnY + (waterBtnH - 8) / 2, waterIconColor);
        }
    }

    public static boolean isStatButtonHovered() { return buttonHovered; }
    public static int getButtonX() { return buttonX; }
    public static int getButtonY() { return buttonY; }
    public static int getButtonW() { return buttonW; }
    public static int getButtonH() { return buttonH; }

    public static void openStatScreen() {
        // Without a chosen element there is no tree to show, so both the click and the X key do
        // nothing.
        if (element == null || element.isEmpty()) return;
        Minecraft.getInstance().gui.setScreen(new ElementalStatScreen(element));
    }
}
