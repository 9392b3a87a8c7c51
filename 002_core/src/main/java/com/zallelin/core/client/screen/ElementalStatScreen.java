/*
 * Draws a stat-allocation panel for one of four bending elements, with category tabs, the skill
 * trees for the viewed element and category, and a footer of per-element levels. The player can
 * switch the viewed element, switch tabs, and send allocate or reset requests to the server as
 * StatActionPayload messages. All point, tier, XP and awareness values come from
 * ZalleLinCoreClient getters and are read again on every frame. Widget placement in init and
 * addNodeButtons repeats the layout arithmetic of extractRenderState and renderTrees, so the "+"
 * buttons line up with the nodes only while both use the same constants. Allocation buttons appear
 * only while the viewed element is the one the screen was opened with.
 */
package com.zallelin.core.client.screen;

import com.zallelin.core.api.BendingLevel;
import com.zallelin.core.api.StatTrees;
import com.zallelin.core.client.ZalleLinCoreClient;
import com.zallelin.core.network.StatActionPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The screen stays open while the game runs and keeps no data beyond the viewed element, the
 * opening element and the selected tab.
 */
public class ElementalStatScreen extends Screen {

	// ── Palette ──
	private static final int BG_COLOR        = 0xF0121220;
	private static final int NODE_BG_UNLOCKED = 0xE01A2E1A;
	private static final int NODE_BG_LOCKED   = 0xE0181820;
	private static final int NODE_BG_AVAILABLE = 0xE02A2A14;
	private static final int TITLE_COLOR     = 0xFFDAD7FF;
	private static final int TEXT_COLOR      = 0xFFB0B0C0;
	private static final int DIM_TEXT        = 0xFF707080;
	private static final int ACCENT         = 0xFF8B75D7;
	private static final int GOLD            = 0xFFFFD700;
	private static final int GREEN           = 0xFF66FF99;

	// ── Layout constants ──
	private static final int NODE_WIDTH      = 140;
	private static final int NODE_HEIGHT     = 48;
	private static final int NODE_GAP        = 4;
	private static final int TREE_GAP        = 12;
	private static final int TAB_HEIGHT      = 18;
	private static final int TAB_WIDTH       = 110;

	// ── Element cycling order ──
	private static final List<String> ALL_ELEMENTS = List.of("fire", "water", "earth", "air");

	// ── State ──
	private String element;
	/**
	 * Fixed at construction, while element changes with the arrow buttons; comparing the two
	 * decides whether nodes are editable and whether the subtitle says "(Viewing)".
	 */
	private final String playerElement;
	/**
	 * Starts on "CHI", the first tab added in init, so a tab is highlighted on first open.
	 */
	private String selectedCategory;
	/**
	 * Tab order here sets the left-to-right order that both drawing and click testing walk.
	 */
	private final List<String> categories = new ArrayList<>();

	public ElementalStatScreen(String element) {
		super(Component.literal("Elemental Stats"));
		this.selectedCategory = "CHI";
		this.element = element;
		this.playerElement = element;
	}

	@Override
	protected void init() {
		// rebuildWidgets runs init again, so without clearing, every element switch, tab change or
		// allocation would append three more tabs.
		categories.clear();
		categories.add("CHI");
		categories.add("DAMAGE");
		categories.add("UNIVERSAL");

		int centerX = width / 2;
		// Width is capped at 560 with at least a 10 px margin per side; for a 400 px window panelW
		// is 380 and panelX is 10.
		int panelW = Math.min(560, width - 20);
		int panelX = (width - panelW) / 2;
		int panelH = height - 20;
		int panelY = 10;

		// Element cycle buttons
		int btnY = panelY + 6;
		addRenderableWidget(Button.builder(Component.literal("◀"), b -> {
			int idx = ALL_ELEMENTS.indexOf(element);
			// Wraps backwards through the four elements: from "fire" (index 0), (0 - 1 + 4) % 4 =
			// 3 gives "air".
			element = ALL_ELEMENTS.get((idx - 1 + ALL_ELEMENTS.size()) % ALL_ELEMENTS.size());
			// Rebuilding rereads element, so the "+" buttons disappear when another element is
			// viewed and come back on returning to the own one.
			rebuildWidgets();
		}).bounds(panelX + 8, btnY, 24, 16).build());

		addRenderableWidget(Button.builder(Component.literal("▶"), b -> {
			int idx = ALL_ELEMENTS.indexOf(element);
			// Wraps forwards: from "air" (index 3), 4 % 4 = 0 gives "fire".
			element = ALL_ELEMENTS.get((idx + 1) % ALL_ELEMENTS.size());
			rebuildWidgets();
		}).bounds(panelX + panelW - 32, btnY, 24, 16).build());

		// Bottom buttons
		int bottomY = panelY + panelH - 24;
		addRenderableWidget(Button.builder(Component.literal("Reset Element"), b -> {
			// Only the action name is meaningful here; the target argument is left empty.
			ClientPlayNetworking.send(new StatActionPayload("reset_element", ""));
		}).bounds(centerX - 165, bottomY, 100, 16).build());

		addRenderableWidget(Button.builder(Component.literal("Reset All"), b -> {
			ClientPlayNetworking.send(new StatActionPayload("reset", ""));
		}).bounds(centerX - 55, bottomY, 100, 16).build());

		addRenderableWidget(Button.builder(Component.literal("Close"), b -> {
			// Setting the screen to null closes this screen and returns to the game.
			Minecraft.getInstance().gui.setScreen(null);
		}).bounds(centerX + 55, bottomY, 100, 16).build());

		// Node allocate buttons — "+" buttons placed inside nodes
		addNodeButtons();
	}

	// ==================== NODE BUTTON POSITIONS ====================

	private List<StatTrees.Tree> currentTrees() {
		// Trees depend on both the viewed element and the selected tab, so changing either one
		// changes what is drawn and which buttons exist.
		return StatTrees.treesForCategory(element, selectedCategory);
	}

	/** Y coordinate where tree nodes start rendering (matches the startY passed to renderTrees) */
	private int getRenderStartY() {
		// Repeats the chain in extractRenderState: tabs at 10 + 42 = 52, separator at 52 + 18 + 3
		// = 73, nodes start at 73 + 8 = 81.
		int panelY = 10;
		int tabY = panelY + 42;
		int sepY = tabY + TAB_HEIGHT + 3;
		return sepY + 8;
	}

	private int nodeY(int nodeIndex) {
		int startY = getRenderStartY();
		// Skips the 16 px tree header, then steps 52 px per node; node 2 sits at 81 + 16 + 2 * 52
		// = 201.
		return startY + 16 + nodeIndex * (NODE_HEIGHT + NODE_GAP);
	}

	private void addNodeButtons() {
		// Viewing another element shows its trees read-only, with no allocate buttons.
		if (!element.equals(playerElement)) return;

		List<StatTrees.Tree> trees = currentTrees();
		if (trees.isEmpty()) return;

		int treeCount = trees.size();
		// Three trees need 3 * 140 + 2 * 12 = 444 px; in a 480 px window they start at x = 18, the
		// same centering renderTrees uses.
		int totalW = treeCount * NODE_WIDTH + (treeCount - 1) * TREE_GAP;
		int startX = (width - totalW) / 2;

		int available = ZalleLinCoreClient.getAvailablePoints();

		for (int t = 0; t < trees.size(); t++) {
			StatTrees.Tree tree = trees.get(t);
			int treeX = startX + t * (NODE_WIDTH + TREE_GAP);

			for (int n = 0; n < tree.nodes().size(); n++) {
				int ny = nodeY(n);
				// Nodes lying fully outside the window get no button.
				if (ny > height || ny + NODE_HEIGHT < 0) continue;

				int currentTiers = ZalleLinCoreClient.getNodeTiers(tree.id(), n);
				StatTrees.SkillNode node = tree.nodes().get(n);
				boolean maxed = currentTiers >= node.tiers();
				// Nodes unlock in order down a tree: node n needs at least one tier in node n - 1,
				// and node 0 is always open.
				boolean prevUnlocked = (n == 0) || (ZalleLinCoreClient.getNodeTiers(tree.id(), n - 1) >= 1);
				// Uses the same rule as renderTrees, so buttons appear exactly on the nodes drawn
				// with the accent border and "Next:" footer.
				boolean canUnlock = prevUnlocked && !maxed && available > 0;

				if (canUnlock) {
					// The tier index is the count already owned, so a node with one tier bought
					// labels its button with the tier at index 1, the second one.
					String nextTierName = node.tierName(currentTiers);
					String btnLabel = "+ " + nextTierName;
					// Evaluates to 128 px, which with the 6 px inset leaves 6 px on the right
					// inside the 140 px node; the button sits in the node's bottom 15 px.
					int btnW = Math.min(NODE_WIDTH - 12, 128);
					// The server receives the tree id and node index joined by a dot, such as id
					// ".0" for a first node.
					String target = tree.id() + "." + n;

					Button btn = Button.builder(Component.literal(btnLabel), b -> {
						ClientPlayNetworking.send(new StatActionPayload("allocate", target));
						// Rebuilding recomputes every button from the client values as they stand
						// when the click is handled.
						rebuildWidgets();
					}).bounds(treeX + 6, ny + NODE_HEIGHT - 15, btnW, 12).build();

					addRenderableWidget(btn);
				}
			}
		}
	}

	// ==================== RENDERING ====================

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int centerX = width / 2;
		// Read once per frame for the summary line; renderTrees reads the value again for node
		// states.
		int available = ZalleLinCoreClient.getAvailablePoints();
		int earned = ZalleLinCoreClient.getEarnedPoints();

		// Capitalizes only the first letter, turning "fire" into "Fire".
		String elName = element.substring(0, 1).toUpperCase() + element.substring(1);
		int elColor = StatTrees.elementColor(element);
		boolean isOwnElement = element.equals(playerElement);

		// Background overlay
		graphics.fill(0, 0, width, height, 0xC0000006);

		int panelW = Math.min(560, width - 20);
		int panelH = height - 20;
		int panelX = (width - panelW) / 2;
		int panelY = 10;

		// Main panel
		graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, BG_COLOR);
		graphics.outline(panelX, panelY, panelW, panelH, ACCENT);

		// Title
		graphics.centeredText(font, "STAT ALLOCATION", centerX, panelY + 8, TITLE_COLOR);

		// Element sub-title with cycle dots
		String elLabel = elName + " Bending" + (isOwnElement ? "" : " (Viewing)");
		graphics.centeredText(font, elLabel, centerX, panelY + 20, elColor);

		// Element cycle indicator dots
		int dotsY = panelY + 30;
		int dotSpacing = 14;
		// Four dots at 14 px spacing span 56 px, so the first dot sits 28 px left of center.
		int dotsStartX = centerX - (ALL_ELEMENTS.size() * dotSpacing) / 2;
		for (int i = 0; i < ALL_ELEMENTS.size(); i++) {
			int dotX = dotsStartX + i * dotSpacing;
			int dotColor = ALL_ELEMENTS.get(i).equals(element) ?
					StatTrees.elementColor(ALL_ELEMENTS.get(i)) : 0xFF3A3A5C;
			graphics.fill(dotX - 2, dotsY - 2, dotX + 2, dotsY + 2, dotColor);
		}

		// Points summary
		String pointsLine = "Points: " + available + " / " + earned + " earned";
		// Green signals points left to spend; grey means none.
		int pointsColor = available > 0 ? GREEN : DIM_TEXT;
		graphics.centeredText(font, pointsLine, centerX, panelY + 34, pointsColor);

		// Category tabs
		int tabY = panelY + 42;
		// Three 110 px tabs with 4 px gaps span 338 px, starting 169 px left of center;
		// mouseClicked must use the same formula to hit-test.
		int tabStartX = centerX - (categories.size() * TAB_WIDTH + (categories.size() - 1) * 4) / 2;
		for (int i = 0; i < categories.size(); i++) {
			String cat = categories.get(i);
			int tabX = tabStartX + i * (TAB_WIDTH + 4);
			boolean selected = cat.equals(selectedCategory);
			int tabBg = selected ? NODE_BG_AVAILABLE : 0xE01A1A2E;
			int tabBorder = selected ? StatTrees.categoryColor(cat) : 0xFF3A3A5C;
			int textColor = selected ? StatTrees.categoryColor(cat) : DIM_TEXT;

			graphics.fill(tabX, tabY, tabX + TAB_WIDTH, tabY + TAB_HEIGHT, tabBg);
			graphics.outline(tabX, tabY, TAB_WIDTH, TAB_HEIGHT, tabBorder);
			graphics.centeredText(font, StatTrees.categoryDisplayName(cat),
					tabX + TAB_WIDTH / 2, tabY + 5, textColor);
		}

		// Separator line
		int sepY = tabY + TAB_HEIGHT + 3;
		graphics.fill(panelX + 10, sepY, panelX + panelW - 10, sepY + 1, 0xFF2A2A3C);

		// Trees
		List<StatTrees.Tree> trees = currentTrees();
		if (trees.isEmpty()) {
			graphics.centeredText(font, "No trees available", centerX, sepY + 20, DIM_TEXT);
		} else {
			// sepY + 8 is the value getRenderStartY returns, which keeps the node buttons aligned
			// with these nodes.
			renderTrees(graphics, font, trees, sepY + 8);
		}

		// Level/XP info at the bottom
		renderLevelsInfo(graphics, font, panelX, panelW, panelY + panelH);

		// The parent call draws the widgets after the panel, so the buttons appear on top of the
		// nodes.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	private void renderTrees(GuiGraphicsExtractor graphics, Font font,
							 List<StatTrees.Tree> trees, int startY) {
		int treeCount = trees.size();
		int totalW = treeCount * NODE_WIDTH + (treeCount - 1) * TREE_GAP;
		int startX = (width - totalW) / 2;
		int available = ZalleLinCoreClient.getAvailablePoints();

		for (int t = 0; t < trees.size(); t++) {
			StatTrees.Tree tree = trees.get(t);
			int treeX = startX + t * (NODE_WIDTH + TREE_GAP);
			int treeColor = StatTrees.treeColor(tree);

			// Tree header
			graphics.centeredText(font, tree.name(), treeX + NODE_WIDTH / 2, startY, treeColor);

			// Horizontal line under header
			int headerLineY = startY + 10;
			graphics.fill(treeX, headerLineY, treeX + NODE_WIDTH, headerLineY + 1, treeColor);

			// Nodes
			for (int n = 0; n < tree.nodes().size(); n++) {
				// Same formula as nodeY, computed from the startY passed in.
				int y = startY + 16 + n * (NODE_HEIGHT + NODE_GAP);
				StatTrees.SkillNode node = tree.nodes().get(n);
				int currentTiers = ZalleLinCoreClient.getNodeTiers(tree.id(), n);
				boolean unlocked = currentTiers > 0;
				boolean maxed = currentTiers >= node.tiers();
				boolean isLast = n == tree.nodes().size() - 1;
				boolean prevUnlocked = (n == 0) || (ZalleLinCoreClient.getNodeTiers(tree.id(), n - 1) >= 1);
				// Identical gating to addNodeButtons, but evaluated here even for a viewed
				// element, so nodes can look available where no button exists.
				boolean canUnlock = prevUnlocked && !maxed && available > 0;

				// Vertical connector line
				if (n > 0) {
					int lineX = treeX + NODE_WIDTH / 2;
					int lineTop = y - NODE_GAP;
					int lineColor = unlocked ? treeColor : 0xFF2A2A3C;
					graphics.fill(lineX - 1, lineTop, lineX + 1, y, lineColor);
				}

				// Node background
				int bgCol, borderCol;
				// A maxed final node in a tree gets gold with a star; earlier maxed nodes stay
				// green.
				if (maxed) {
					bgCol = isLast ? NODE_BG_AVAILABLE : NODE_BG_UNLOCKED;
					borderCol = isLast ? GOLD : GREEN;
				} else if (unlocked) {
					bgCol = NODE_BG_UNLOCKED;
					borderCol = GREEN;
				} else if (canUnlock) {
					bgCol = NODE_BG_AVAILABLE;
					borderCol = ACCENT;
				} else {
					bgCol = NODE_BG_LOCKED;
					borderCol = 0xFF2A2A3C;
				}

				graphics.fill(treeX, y, treeX + NODE_WIDTH, y + NODE_HEIGHT, bgCol);
				graphics.outline(treeX, y, NODE_WIDTH, NODE_HEIGHT, borderCol);

				// Node text
				int textY = y + 3;

				// Status indicator line
				String prefix;
				int prefixColor;
				if (maxed) {
					prefix = isLast ? "★ " : "✓ ";
					prefixColor = isLast ? GOLD : GREEN;
				} else if (unlocked) {
					prefix = "✓ ";
					prefixColor = GREEN;
				} else if (canUnlock) {
					prefix = "▸ ";
					prefixColor = ACCENT;
				} else {
					prefix = "✗ ";
					prefixColor = DIM_TEXT;
				}

				// Node name with tier info
				String displayName = node.name();
				if (node.tiers() > 1) {
					displayName = displayName + " (" + currentTiers + "/" + node.tiers() + ")";
				}
				graphics.centeredText(font, prefix + displayName, treeX + NODE_WIDTH / 2, textY, prefixColor);

				// Description line
				String detail;
				// Multi-tier nodes with tiers bought show the current tier's name (index
				// currentTiers - 1); others show the general description.
				if (unlocked && node.tiers() > 1) {
					detail = node.tierName(currentTiers - 1);
				} else {
					detail = node.description();
				}
				graphics.centeredText(font, detail, treeX + NODE_WIDTH / 2, textY + 10, unlocked ? TEXT_COLOR : DIM_TEXT);

				// Status footer
				String status;
				int statusColor;
				if (maxed) {
					status = "MAXED";
					statusColor = isLast ? GOLD : GREEN;
				} else if (canUnlock) {
					status = "Next: " + node.tierName(currentTiers);
					statusColor = ACCENT;
				} else if (!prevUnlocked) {
					status = "Locked";
					statusColor = DIM_TEXT;
				} else {
					status = "No points";
					statusColor = DIM_TEXT;
				}
				graphics.centeredText(font, status, treeX + NODE_WIDTH / 2, textY + 20, statusColor);
			}

			// Points progress under tree
			int points = ZalleLinCoreClient.getStatPoints(tree.id());
			// Placed 2 px below the slot after the last node, using the same 52 px step as the
			// nodes.
			int progY = startY + 16 + tree.nodes().size() * (NODE_HEIGHT + NODE_GAP) + 2;
			graphics.centeredText(font, points + "/" + tree.maxPoints() + " pts", treeX + NODE_WIDTH / 2, progY, TEXT_COLOR);
		}
	}

	private void renderLevelsInfo(GuiGraphicsExtractor graphics, Font font,
								  int panelX, int panelW, int panelBottom) {
		int centerX = width / 2;
		// The block starts 94 px above the panel bottom, above the bottom buttons that sit 24 px
		// above it.
		int infoY = panelBottom - 94;

		graphics.fill(panelX + 10, infoY, panelX + panelW - 10, infoY + 1, 0xFF2A2A3C);

		graphics.centeredText(font, "─ Element Levels ─", centerX, infoY + 4, ACCENT);

		// Column order is independent of ALL_ELEMENTS; four 120 px columns span 480 px centered on
		// the window.
		String[] elements = {"water", "fire", "earth", "air"};
		int colWidth = 120;
		int startX = centerX - (elements.length * colWidth) / 2;

		for (int i = 0; i < elements.length; i++) {
			String el = elements[i];
			float xp = ZalleLinCoreClient.getXP(el);
			String levelName = BendingLevel.levelName(xp);
			float nextThresh = BendingLevel.nextThreshold(xp);
			float dmgMult = BendingLevel.damageMultiplier(xp);
			float rngMult = BendingLevel.rangeMultiplier(xp);
			int elColor = StatTrees.elementColor(el);
			String elName = el.substring(0, 1).toUpperCase() + el.substring(1);

			int colX = startX + i * colWidth;

			graphics.centeredText(font, elName, colX + colWidth / 2, infoY + 16, elColor);
			graphics.centeredText(font, levelName, colX + colWidth / 2, infoY + 26, TEXT_COLOR);

			String xpStr = (int) xp + " XP";
			// The "/ next" part appears only when the threshold is positive; XP values are
			// truncated to whole numbers for display.
			if (nextThresh > 0) {
				xpStr += " / " + (int) nextThresh;
			}
			graphics.centeredText(font, xpStr, colX + colWidth / 2, infoY + 36, DIM_TEXT);

			graphics.centeredText(font,
					"DMG x" + String.format("%.2f", dmgMult) + "  RNG x" + String.format("%.2f", rngMult),
					colX + colWidth / 2, infoY + 46, DIM_TEXT);
		}

		graphics.centeredText(font, "Awareness: " + (int) ZalleLinCoreClient.getAwareness(),
				centerX, infoY + 58, 0xFFC89BEF);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean inside) {
		double mouseX = event.x();
		double mouseY = event.y();

		// Handle category tab clicks
		int panelY = 10;
		int tabY = panelY + 42;
		// Must match the tab layout in extractRenderState, or clicks would select a tab other than
		// the one drawn.
		int tabStartX = width / 2 - (categories.size() * TAB_WIDTH + (categories.size() - 1) * 4) / 2;
		for (int i = 0; i < categories.size(); i++) {
			int tabX = tabStartX + i * (TAB_WIDTH + 4);
			// Bounds are inclusive, so the right and bottom border pixels also count as inside a
			// tab.
			if (mouseX >= tabX && mouseX <= tabX + TAB_WIDTH
					&& mouseY >= tabY && mouseY <= tabY + TAB_HEIGHT) {
				selectedCategory = categories.get(i);
				rebuildWidgets();
				// Returning true consumes the click, so it is not passed on to the widgets.
				return true;
			}
		}

		// Clicks outside the tabs go to the standard handling, which dispatches them to the
		// buttons.
		return super.mouseClicked(event, inside);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false lets the game keep running while the screen is open.
		return false;
	}
}
