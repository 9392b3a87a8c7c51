/*
 * Registers the /b command tree with Brigadier and implements its handlers: help menus, choosing
 * an element, toggling bending, showing levels, and a moderator-only fire XP grant. Handlers that
 * change a player's state get the BendingUser through ZalleLinCore.user, change it, and then call
 * BendingUserStore.markDirty; the XP grant also sends a stat sync to the player. Element buttons
 * come from the registry's element set, ordered by ELEMENT_ORDER first, with any other registered
 * elements after them. Each handler returns 1 on success and 0 on failure, and Brigadier uses that
 * as the command result.
 */
package com.zallelin.core.command;

import com.zallelin.core.ZalleLinCore;
import com.zallelin.core.api.BendingAbility;
import com.zallelin.core.api.BendingLevel;
import com.zallelin.core.model.BendingUser;
import com.zallelin.core.storage.BendingUserStore;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Holder for static methods only; the private constructor keeps it from being instantiated.
 */
public final class BendingCommand
{
  private BendingCommand()
  {
  }

  /**
   * Both a bare /b and /b help with no argument call help with a null element, which shows the
   * general menu. Element and username arguments use StringArgumentType.word(), so each is a
   * single unquoted token. The requires predicate on adminaddleveltest hides that node from
   * sources without moderator permission.
   */
  public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
  {
    dispatcher.register(
      Commands.literal("b")
        .executes(context -> help(context.getSource(), null))
        .then(Commands.literal("help")
          .executes(context -> help(context.getSource(), null))
          .then(Commands.argument("element", StringArgumentType.word())
            .executes(context -> help(context.getSource(), StringArgumentType.getString(context, "element")))))
        .then(Commands.literal("choose")
          .executes(context -> chooseMenu(context.getSource()))
          .then(Commands.argument("element", StringArgumentType.word())
            .executes(context -> choose(context.getSource(), StringArgumentType.getString(context, "element")))))
        .then(Commands.literal("toggle")
          .executes(context -> toggle(context.getSource())))
        .then(Commands.literal("levels")
          .executes(context -> showLevels(context.getSource(), null))
          .then(Commands.argument("username", StringArgumentType.word())
            .executes(context -> showLevels(context.getSource(), StringArgumentType.getString(context, "username")))))
        .then(Commands.literal("adminaddleveltest")
          .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR))
          .executes(context -> adminAddLevelTest(context.getSource())))
    );
  }

  /**
   * Raises fire XP by up to five levels, capped at the last index of THRESHOLDS. With a current
   * level of 3 and ten thresholds, the target is min(8, 9) = 8. At level 7 the target is min(12,
   * 9) = 9. At level 9 the target equals the current level and the command fails.
   */
  private static int adminAddLevelTest(CommandSourceStack source)
  {
    ServerPlayer player = source.getPlayer();
    if (player == null)
    {
      source.sendFailure(Component.literal("Only players can use this command."));
      return 0;
    }

    BendingUser user = ZalleLinCore.user(player);
    int currentLevel = BendingLevel.levelNumber(user.fireXP());
    int targetLevel = Math.min(currentLevel + 5, BendingLevel.THRESHOLDS.length - 1);

    if (targetLevel == currentLevel)
    {
      source.sendFailure(Component.literal("Firebending is already at max level."));
      return 0;
    }

    // The amount passed is the gap from current fire XP to the target threshold. For example, with
    // 120 XP and a threshold of 500, it passes 380.
    float targetXP = BendingLevel.THRESHOLDS[targetLevel];
    user.addXP("fire", targetXP - user.fireXP());
    BendingUserStore.markDirty();
    // The stat sync follows the XP change, so the data sent to the client already includes the new
    // XP.
    ZalleLinCore.sendStatSync(player, user);

    // The gain is taken from the level indices, so it shows fewer than five when the cap was hit,
    // for example 9 − 7 = 2.
    int levelsGained = targetLevel - currentLevel;
    source.sendSuccess(() -> Component.literal(
      "Added " + levelsGained + " firebending levels (now " +
        BendingLevel.levelName(user.fireXP()) + " with " +
        (int) user.fireXP() + " XP)."
    ), false);
    return 1;
  }

  /**
   * The argument is lowercased before the registry check, so "Fire" matches "fire". Any other
   * spelling fails and lists the registered elements joined by "|", for example <water|fire>.
   */
  private static int choose(CommandSourceStack source, String element)
  {
    ServerPlayer player = source.getPlayer();
    if (player == null)
    {
      source.sendFailure(Component.literal("Only players can choose bending."));
      return 0;
    }

    String normalized = element.toLowerCase();
    if (!ZalleLinCore.registry().elements().contains(normalized))
    {
      source.sendFailure(Component.literal("Use /b choose <" + String.join("|", ZalleLinCore.registry().elements()) + ">"));
      return 0;
    }

    BendingUser user = ZalleLinCore.user(player);
    // Overwrites whatever element the player had before. Nothing here checks for an earlier
    // choice.
    user.element(normalized);
    BendingUserStore.markDirty();
    source.sendSuccess(() -> Component.literal("You chose " + normalized + " bending."), false);
    source.sendSuccess(() -> Component.literal("Remember to use /b help for assistance!"), false);
    return 1;
  }

  /**
   * Preferred display order shared by chooseMenu and help. Registered elements missing from this
   * array are shown after these, in the registry set's iteration order.
   */
  private static final String[] ELEMENT_ORDER = {"water", "earth", "fire", "air"};

  private static int chooseMenu(CommandSourceStack source)
  {
    ServerPlayer player = source.getPlayer();
    if (player == null)
    {
      source.sendFailure(Component.literal("Only players can choose bending."));
      return 0;
    }

    // Array elements that are not registered are skipped, so only registered elements appear.
    Set<String> available = ZalleLinCore.registry().elements();
    List<String> ordered = new ArrayList<>();
    for (String element : ELEMENT_ORDER)
    {
      if (available.contains(element))
      {
        ordered.add(element);
      }
    }
    // Second pass that appends the remaining registered elements. The contains check stops an
    // element already placed by the first pass from being listed twice.
    for (String element : available)
    {
      if (!ordered.contains(element))
      {
        ordered.add(element);
      }
    }

    source.sendSuccess(() -> Component.literal("Choose your element:").withStyle(ChatFormatting.GOLD), false);

    for (String element : ordered)
    {
      // Unrecognised element names are shown in gray.
      ChatFormatting color = switch (element)
      {
        case "water" -> ChatFormatting.AQUA;
        case "earth" -> ChatFormatting.GREEN;
        case "fire" -> ChatFormatting.RED;
        case "air" -> ChatFormatting.WHITE;
        default -> ChatFormatting.GRAY;
      };

      // Capitalises only the first character, so "water" becomes "Water". This needs non-empty
      // element names, because substring(0, 1) throws on an empty string.
      final String label = element.substring(0, 1).toUpperCase() + element.substring(1);
      final String chooseCommand = "/b choose " + element;
      Component line = Component.literal("  [" + label + "]")
        .withStyle(style -> style
          .withColor(color)
          .withBold(true)
          .withClickEvent(new ClickEvent.RunCommand(chooseCommand))
          .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to choose " + element + " bending"))));
      // The component is built once per element, and the supplier only returns it.
      source.sendSuccess(() -> line, false);
    }

    return 1;
  }

  /**
   * A null element shows the general menu of clickable buttons. Any other value lists that
   * element's abilities from the registry.
   */
  private static int help(CommandSourceStack source, String element)
  {
    if (element == null)
    {
      source.sendSuccess(() -> Component.literal("=== Fractal Bending Help ===").withStyle(ChatFormatting.GOLD), false);
      source.sendSuccess(() -> Component.literal("Hotbar 1-9 maps to abilities. Punch/click, tap shift, hold shift, and release shift activate abilities.")
        .withStyle(ChatFormatting.GRAY), false);
      source.sendSuccess(() -> Component.literal(""), false);
      source.sendSuccess(() -> Component.literal("Element Help:").withStyle(ChatFormatting.YELLOW), false);
      // Show element buttons
      Set<String> available = ZalleLinCore.registry().elements();
      // Uses the same ordering rule as chooseMenu: ELEMENT_ORDER first, then the rest of the
      // registered set.
      List<String> ordered = new ArrayList<>();
      for (String el : ELEMENT_ORDER)
      {
        if (available.contains(el))
        {
          ordered.add(el);
        }
      }
      for (String el : available)
      {
        if (!ordered.contains(el))
        {
          ordered.add(el);
        }
      }

      for (String el : ordered)
      {
        ChatFormatting color = switch (el)
        {
          case "water" -> ChatFormatting.AQUA;
          case "earth" -> ChatFormatting.GREEN;
          case "fire" -> ChatFormatting.RED;
          case "air" -> ChatFormatting.WHITE;
          default -> ChatFormatting.GRAY;
        };

        final String label = el.substring(0, 1).toUpperCase() + el.substring(1);
        final String helpCommand = "/b help " + el;
        // Each button runs /b help <element>, which reaches the ability-list branch below.
        Component line = Component.literal("  [" + label + "]")
          .withStyle(style -> style
            .withColor(color)
            .withBold(true)
            .withClickEvent(new ClickEvent.RunCommand(helpCommand))
            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to view " + el + " abilities"))));
        source.sendSuccess(() -> line, false);
      }

      // Choose element button
      Component chooseBtn = Component.literal("  [Choose Element]")
        .withStyle(style -> style
          .withColor(ChatFormatting.LIGHT_PURPLE)
          .withBold(true)
          .withClickEvent(new ClickEvent.RunCommand("/b choose"))
          .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to choose your element"))));
      source.sendSuccess(() -> chooseBtn, false);

      source.sendSuccess(() -> Component.literal(""), false);
      source.sendSuccess(() -> Component.literal("Combat & Duel:").withStyle(ChatFormatting.YELLOW), false);

      // Duel buttons
      source.sendSuccess(() -> Component.literal("  [Duel]")
        .withStyle(style -> style
          .withColor(ChatFormatting.RED)
          .withBold(true)
          .withClickEvent(new ClickEvent.SuggestCommand("/b duel "))
          .withHoverEvent(new HoverEvent.ShowText(Component.literal("Challenge a player to a casual duel")))), false);

      source.sendSuccess(() -> Component.literal("  [Ranked Match]")
        .withStyle(style -> style
          .withColor(ChatFormatting.DARK_RED)
          .withBold(true)
          .withClickEvent(new ClickEvent.SuggestCommand("/b rankedmatch "))
          .withHoverEvent(new HoverEvent.ShowText(Component.literal("Challenge a player to a ranked match (bending-only loadout)")))), false);

      source.sendSuccess(() -> Component.literal("  [Cancel Duel]")
        .withStyle(style -> style
          .withColor(ChatFormatting.GRAY)
          .withBold(true)
          .withClickEvent(new ClickEvent.RunCommand("/b duelcancel"))
          .withHoverEvent(new HoverEvent.ShowText(Component.literal("Cancel a pending request or forfeit an active duel")))), false);

      source.sendSuccess(() -> Component.literal("  [Scores]")
        .withStyle(style -> style
          .withColor(ChatFormatting.GOLD)
          .withBold(true)
          .withClickEvent(new ClickEvent.RunCommand("/b scores"))
          .withHoverEvent(new HoverEvent.ShowText(Component.literal("View duel win/loss records")))), false);

      source.sendSuccess(() -> Component.literal(""), false);
      source.sendSuccess(() -> Component.literal("General:").withStyle(ChatFormatting.YELLOW), false);

      // Toggle and Levels buttons
      source.sendSuccess(() -> Component.literal("  [Toggle Bending]")
        .withStyle(style -> style
          .withColor(ChatFormatting.GREEN)
          .withBold(true)
          .withClickEvent(new ClickEvent.RunCommand("/b toggle"))
          .withHoverEvent(new HoverEvent.ShowText(Component.literal("Enable/disable bending")))), false);

      source.sendSuccess(() -> Component.literal("  [Levels]")
        .withStyle(style -> style
          .withColor(ChatFormatting.GOLD)
          .withBold(true)
          .withClickEvent(new ClickEvent.RunCommand("/b levels"))
          .withHoverEvent(new HoverEvent.ShowText(Component.literal("View your bending XP and levels for all elements")))), false);
      return 1;
    }

    List<BendingAbility> abilities = ZalleLinCore.registry().abilities(element);
    // When the registry returns no abilities, the command reports failure and returns 0.
    if (abilities.isEmpty())
    {
      source.sendFailure(Component.literal("No abilities registered for " + element + "."));
      return 0;
    }

    // The heading is lowercased for display. The registry lookup above uses the argument as it was
    // typed.
    source.sendSuccess(() -> Component.literal(element.toLowerCase() + " abilities"), false);
    for (BendingAbility ability : abilities)
    {
      // Each line reads slot, name and usage, for example "1. Blast - punch to fire".
      source.sendSuccess(() -> Component.literal(ability.slot() + ". " + ability.name() + " - " + ability.usage()), false);
    }
    return 1;
  }

  /**
   * Flips the stored flag and reports the new state. Running it twice restores the original
   * setting.
   */
  private static int toggle(CommandSourceStack source)
  {
    ServerPlayer player = source.getPlayer();
    if (player == null)
    {
      source.sendFailure(Component.literal("Only players can toggle bending."));
      return 0;
    }

    BendingUser user = ZalleLinCore.user(player);
    boolean newState = !user.bendingEnabled();
    user.bendingEnabled(newState);
    BendingUserStore.markDirty();
    source.sendSuccess(() -> Component.literal("Bending " + (newState ? "enabled" : "disabled") + "."), false);
    return 1;
  }

  /**
   * Only a player can use this, because the server is reached through the requester's level. The
   * optional username selects another player, who must be online.
   */
  private static int showLevels(CommandSourceStack source, String username)
  {
    ServerPlayer requester = source.getPlayer();
    if (requester == null)
    {
      source.sendFailure(Component.literal("Only players can check levels."));
      return 0;
    }

    MinecraftServer server = requester.level().getServer();
    // If no server is available, the command returns 0 without sending a message.
    if (server == null)
    {
      return 0;
    }

    // Determine target (requester or another player)
    BendingUser user;
    String displayName;
    if (username != null)
    {
      // The lookup goes through the server's player list, so only players who are currently online
      // are found.
      ServerPlayer target = server.getPlayerList().getPlayerByName(username);
      if (target == null)
      {
        source.sendFailure(Component.literal("Player '" + username + "' is not online."));
        return 0;
      }
      user = ZalleLinCore.user(target);
      displayName = target.getName().getString();
    }
    else
    {
      user = ZalleLinCore.user(requester);
      displayName = requester.getName().getString();
    }

    source.sendSuccess(() -> Component.literal("=== Levels for " + displayName + " ===").withStyle(ChatFormatting.GOLD), false);

    // This listing has its own fixed order, with fire before earth, which differs from
    // ELEMENT_ORDER.
    String[] elements = {"water", "fire", "earth", "air"};
    for (String element : elements)
    {
      float xp = user.xp(element);
      String levelName = BendingLevel.levelName(xp);
      float nextThresh = BendingLevel.nextThreshold(xp);
      float dmgMult = BendingLevel.damageMultiplier(xp);
      float rngMult = BendingLevel.rangeMultiplier(xp);

      ChatFormatting color = switch (element)
      {
        case "water" -> ChatFormatting.AQUA;
        case "fire" -> ChatFormatting.RED;
        case "earth" -> ChatFormatting.GREEN;
        case "air" -> ChatFormatting.WHITE;
        default -> ChatFormatting.GRAY;
      };

      String elName = element.substring(0, 1).toUpperCase() + element.substring(1);
      // The cast truncates, so 120.7 XP is shown as "120 XP".
      String xpDisplay = ((int) xp) + " XP";
      // The "next" part appears only when the next threshold is positive. A result of zero or
      // below leaves it out. For example, 120 XP with a next threshold of 500 shows "120 XP (next:
      // 500)".
      if (nextThresh > 0)
      {
        xpDisplay += " (next: " + ((int) nextThresh) + ")";
      }
      // xpDisplay is reassigned above, so it is copied to a final variable that the lambda can
      // capture.
      final String xpStr = xpDisplay;
      // Each line joins a coloured element label, the level and XP in gray, and the multipliers in
      // dark gray with two decimals, for example "DMG x1.25".
      source.sendSuccess(() -> Component.literal("")
        .append(Component.literal(elName + ": ").withStyle(color)
          .append(Component.literal(levelName + " | " + xpStr).withStyle(ChatFormatting.GRAY))
          .append(Component.literal(" | DMG x" + String.format("%.2f", dmgMult) + " | RNG x" + String.format("%.2f", rngMult)).withStyle(ChatFormatting.DARK_GRAY))), false);
    }

    // Awareness
    source.sendSuccess(() -> Component.literal("Awareness: " + (int) user.awareness()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
    // Awareness is sent just before this, cast to int, so any fractional part is dropped.
    return 1;
  }
}
