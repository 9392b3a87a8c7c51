/*
 * Mirrors server-sent chi and stat data on the client, draws a chi bar with a stats button on the
 * HUD, and opens the elemental stat screen from that button or the X key. Two network receivers
 * overwrite the static fields, and the HUD callback reads them every frame. The HUD callback also
 * stores the button's rectangle and hover state, which the end-of-tick handler reads to decide
 * whether a new left click should open the screen. Until the bar has been drawn with an element
 * set, the button is never hovered, so clicks do nothing.
 */
package com.zallelin.core.client;

import com.zallelin.core.client.screen.ElementalStatScreen;
import com.zallelin.core.network.ChiSyncPayload;
import com.zallelin.core.network.StatSyncPayload;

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

import org.lwjgl.glfw.GLFW;

public class ZalleLinCoreClient implements ClientModInitializer {
    private static float chi;
    /**
     * Stays at 100 until the first chi sync arrives.
     */
    private static float maxChi = 100f;
    /**
     * An empty value means no element is chosen yet: the HUD shows the choose prompt instead of
     * the bar, and openStatScreen does nothing.
     */
    private static String element = "";
    private static long animationTick;
    /**
     * Counts down once per rendered frame, not per client tick, so the flash lasts 20 drawn
     * frames.
     */
    private static int chiFlashTicks;

    private static boolean hasWater = false;

    /**
     * Keys have the form "treeId.nodeIndex" and values are tier counts; each stat sync replaces
     * the whole map.
     */
    private static final Map<String, Integer> statPoints = new HashMap<>();
    private static int earnedPoints = 0;
    private static int availablePoints = 0;
    private static float waterXP = 0f;
    private static float fireXP = 0f;
    private static float earthXP = 0f;
    private static float airXP = 0f;
    private static float awareness = 0f;

    // Spatially track the stat button location
    private static int buttonX;
    private static int buttonY;
    private static int buttonW;
    private static int buttonH;
    /**
     * Written by renderChiBar and read by the tick handler, so it reflects the last drawn frame.
     */
    private static boolean buttonHovered = false;
    /**
     * Previous-tick states, used to act only on the press edge and not on every tick the input is
     * held.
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
            // Clearing first makes the map match the payload exactly. For example,
            // "water.0:2,water.3:1" yields two entries. A pair like "a:b:c" or "x:abc" is skipped.
            statPoints.clear();
            String csv = payload.statPointsCsv();
            if (csv != null && !csv.isEmpty()) {
                for (String pair : csv.split(",")) {
                    String[] parts = pair.split(":");
                    if (parts.length == 2) {
                        try {
                            statPoints.put(parts[0], Integer.parseInt(parts[1]));
                        } catch (NumberFormatException ignored) {}
                    }
                }
            }
            earnedPoints = payload.earnedPoints();
            availablePoints = payload.availablePoints();
            if (!element.equals(payload.element())) {
                element = payload.element();
            }
            waterXP = payload.waterXP();
            fireXP = payload.fireXP();
            earthXP = payload.earthXP();
            airXP = payload.airXP();
            awareness = payload.awareness();
        });

        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("fractal-bending-core", "chi_bar"),
                (guiGraphics, deltaTracker) -> renderChiBar(guiGraphics));

        // Process mouse / key input globally on each client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean leftPressed = client.mouseHandler.isLeftPressed();
            // Acts only on the transition from released to pressed, and only while no screen is
            // open, so one click opens one screen.
            if (leftPressed && !leftMouseWasPressed) {
                if (buttonHovered && client.gui.screen() == null && client.player != null) {
                    openStatScreen();
                }
            }
            leftMouseWasPressed = leftPressed;

            // Reads the raw GLFW key state directly, so X is checked only in-world with no screen
            // open.
            boolean xPressed = client.gui.screen() == null && client.player != null
                    && GLFW.glfwGetKey(GLFW.glfwGetCurrentContext(), GLFW.GLFW_KEY_X) == GLFW.GLFW_PRESS;
            // Shift+X is excluded. While X stays held, xKeyWasPressed blocks reopening until the
            // key is released.
            if (xPressed && !client.player.isShiftKeyDown()) {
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
     * Sums every node of one tree by the "treeId." prefix. The dot keeps "water" from matching
     * keys of a tree such as "waterfall".
     */
    public static int getStatPoints(String treeId) {
        int total = 0;
        for (Map.Entry<String, Integer> entry : statPoints.entrySet()) {
            if (entry.getKey().startsWith(treeId + ".")) {
                total += entry.getValue();
            }
        }
        return total;
    }

    public static int getNodeTiers(String treeId, int nodeIndex) {
        // Returns 0 for nodes the last sync did not list.
        return statPoints.getOrDefault(treeId + "." + nodeIndex, 0);
    }

    public static int getAvailablePoints() {
        return availablePoints;
    }

    public static int getEarnedPoints() {
        return earnedPoints;
    }

    public static float getXP(String el) {
        // Matching ignores case; any other element name gives 0.
        return switch (el.toLowerCase(Locale.ROOT)) {
            case "water" -> waterXP;
            case "fire" -> fireXP;
            case "earth" -> earthXP;
            case "air" -> airXP;
            default -> 0f;
        };
    }

    public static float getAwareness() {
        return awareness;
    }

    public static String getElement() {
        return element;
    }

    private static void renderChiBar(GuiGraphicsExtractor guiGraphics) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }

        // A HUD prompt to choose an element replaces the bar until one is set.
        if (element == null || element.isEmpty()) {
            String msg = "/b choose (water/earth/fire/air)";
            int msgX = guiGraphics.guiWidth() / 2;
            int msgY = guiGraphics.guiHeight() - 50;
            guiGraphics.centeredText(client.font, msg, msgX, msgY, 0xFFDAD7FF);
            return;
        }

        // Guards the chi / maxChi division below.
        if (maxChi <= 0f) return;

        // Advances once per frame and drives both the wave motion and the flash blink.
        animationTick++;

        int width = 106;
        int height = 12;

        // Keep the bar on screen while leaving room for the buttons drawn to its right
        int extraBtnSpace = "water".equals(element) ? 40 : 20;
        int preferredX = guiGraphics.guiWidth() / 2 + 105;
        // Clamps the bar between 8 and a right limit that leaves room for the buttons. With
        // guiWidth 320, preferredX is 265, but a water user's limit is 320 - 106 - 40 - 8 = 166,
        // so x = 166.
        int x = Math.max(8, Math.min(preferredX, guiGraphics.guiWidth() - width - extraBtnSpace - 8));
        int y = guiGraphics.guiHeight() - 52;

        // Fills a fraction of the 102-pixel interior clamped to 0..1. For example, chi 50 of 100
        // gives 51 columns, and chi above maxChi fills all 102.
        int innerWidth = Math.round((width - 4) * Math.max(0f, Math.min(1f, chi / maxChi)));

        guiGraphics.fill(x, y, x + width, y + height, 0xCC090B18);
        guiGraphics.outline(x, y, width, height, 0xFF8B75D7);
        guiGraphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xAA15132B);

        int chiColorTop;
        int chiColorBottom;
        switch (element != null ? element : "") {
            case "water" -> { chiColorTop = 0xEE338CFF; chiColorBottom = 0xEE1A4FBF; }
            case "fire" -> { chiColorTop = 0xEEFF3322; chiColorBottom = 0xEEBF1A0F; }
            case "air" -> { chiColorTop = 0xEEFFEE33; chiColorBottom = 0xEEBFB21A; }
            case "earth" -> { chiColorTop = 0xEE33DD44; chiColorBottom = 0xEE1A9F2A; }
            default -> { chiColorTop = 0xEE338CFF; chiColorBottom = 0xEE8B35E8; }
        }

        // Draws one 1-pixel gradient column at a time. The sine term rounds to -1, 0 or 1 and
        // raises or lowers each column's top, so the surface ripples as animationTick grows.
        for (int i = 0; i < innerWidth; i++) {
            int wave = (int) Math.round(Math.sin((i + animationTick * 1.7) * 0.22) * 1.2);
            int top = y + 3 + wave;
            guiGraphics.fillGradient(x + 2 + i, top, x + 3 + i, y + height - 2, chiColorTop, chiColorBottom);
        }

        String chiText = "CHI " + Math.round(chi) + "/" + Math.round(maxChi);
        int textColor = 0xFFDAD7FF;
        // While flashing, the text switches between two reds every 3 frames, based on
        // animationTick modulo 6.
        if (chiFlashTicks > 0) {
            chiFlashTicks--;
            boolean bright = animationTick % 6 < 3;
            textColor = bright ? 0xFFFF3333 : 0xFFAA1111;
        }
        guiGraphics.centeredText(client.font, chiText, x + width / 2, y - 10, textColor);

        // Draw stats minimalist X button
        buttonW = 16;
        buttonH = 16;
        buttonX = x + width + 4;
        buttonY = y - 2;

        // Mouse positions are window pixels. Dividing by the GUI scale converts them to GUI
        // coordinates; at scale 2, pixel 400 becomes 200.
        int mouseX = (int) client.mouseHandler.xpos();
        int mouseY = (int) client.mouseHandler.ypos();
        double scale = client.getWindow().getGuiScale();
        int mx = (int) (mouseX / scale);
        int my = (int) (mouseY / scale);

        // Both edges are inclusive, so the hit area is 17 by 17 GUI units.
        buttonHovered = mx >= buttonX && mx <= buttonX + buttonW && my >= buttonY && my <= buttonY + buttonH;

        int btnBgColor = buttonHovered ? 0xE03A3A5C : 0xE01A1A2E;
        int btnBorderColor = buttonHovered ? 0xFF8B75D7 : 0xFF3A3A5C;
        guiGraphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, btnBgColor);
        guiGraphics.outline(buttonX, buttonY, buttonW, buttonH, btnBorderColor);

        String label = "X";
        int labelColor = buttonHovered ? 0xFFDAD7FF : 0xFFB0B0C0;
        guiGraphics.centeredText(client.font, label, buttonX + buttonW / 2, buttonY + (buttonH - 8) / 2, labelColor);

        // Draw water charge indicator button to the right ONLY if water
        if ("water".equals(element)) {
            // The water indicator is drawn only and never hit-tested; its colours just show
            // whether hasWater was set by the last chi sync.
            int waterButtonW = 16;
            int waterButtonH = 16;
            int waterButtonX = buttonX + buttonW + 4;
            int waterButtonY = buttonY;

            int wbBgColor = hasWater ? 0xE01A2E4A : 0xE01A1A2E;
            int wbBorderColor = hasWater ? 0xFF338CFF : 0xFF3A3A5C;
            guiGraphics.fill(waterButtonX, waterButtonY, waterButtonX + waterButtonW, waterButtonY + waterButtonH, wbBgColor);
            guiGraphics.outline(waterButtonX, waterButtonY, waterButtonW, waterButtonH, wbBorderColor);

            String waterLabel = "~";
            int waterLabelColor = hasWater ? 0xFF66CCFF : 0xFF505060;
            guiGraphics.centeredText(client.font, waterLabel, waterButtonX + waterButtonW / 2, waterButtonY + (waterButtonH - 8) / 2, waterLabelColor);
        }
    }

    public static boolean isStatButtonHovered() {
        return buttonHovered;
    }

    /**
     * These values are from the last rendered frame and stay 0 until the bar has been drawn once.
     */
    public static int getButtonX() { return buttonX; }
    public static int getButtonY() { return buttonY; }
    public static int getButtonW() { return buttonW; }
    public static int getButtonH() { return buttonH; }

    public static void openStatScreen() {
        // Ignores calls until an element has been received, since the screen is built for a
        // specific element.
        if (element != null && !element.isEmpty()) {
            Minecraft.getInstance().gui.setScreen(new ElementalStatScreen(element));
        }
    }
}
