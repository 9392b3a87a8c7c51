/*
 * Calls BendingUser and MasteryAttributes directly, without a running game. It checks how skill
 * points are earned, spent and refunded, and how learned nodes turn into player attribute values.
 */
package com.zallelin.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallelin.core.api.BendingLevel;
import com.zallelin.core.api.MasteryAttributes;
import com.zallelin.core.model.BendingUser;

import java.io.PrintStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** The rules under the mastery screen: spending points, refunds and the attributes learned skills set. */
class MasteryRulesTest {
    /** A waterbender at water level 3 and fire level 5: 8 points. */
    private static BendingUser waterbender() {
        BendingUser user = new BendingUser(UUID.randomUUID());
        user.element("water");
        // Water is the first XP value and fire the second; level 3 plus level 5 earns the 8
        // points.
        user.setXPStats(BendingLevel.THRESHOLDS[3], BendingLevel.THRESHOLDS[5], 0, 0, 0);
        return user;
    }

    @Test
    void allocatePointTakesAPointOnlyWithinEveryGate() {
        // A new user has earned nothing, so there is no point to spend.
        assertFalse(new BendingUser(UUID.randomUUID()).allocatePoint("agility.0"), "no point");
        BendingUser user = waterbender();
        // Node ids are tree.index: a missing index, a letter, index 9, a leading zero and an
        // unknown tree are all refused.
        for (String malformed : new String[] {null, "water_chi", "water_chi.x", "water_chi.9", "water_chi.01", "nowhere.0"}) {
            assertFalse(user.allocatePoint(malformed), String.valueOf(malformed));
        }
        // Element trees belong to the chosen element only, and a node needs the one before it
        // learned.
        assertFalse(user.allocatePoint("fire_chi.0"), "wrong element");
        assertFalse(user.allocatePoint("water_chi.1"), "previous node missing");
        // water_chi.0 takes three ranks and then refuses; water_chi.2 needs water level 4.
        for (int tier = 1; tier <= 3; tier++) assertTrue(user.allocatePoint("water_chi.0"));
        assertFalse(user.allocatePoint("water_chi.0"), "node at max tiers");
        assertTrue(user.allocatePoint("water_chi.1"));
        assertFalse(user.allocatePoint("water_chi.2"), "water level 3 is below 4");
        // Universal trees go by fire's level 5 here: nodes 0 to 2 open, while node 3 waits for
        // level 7.
        for (int node = 0; node <= 2; node++) assertTrue(user.allocatePoint("agility." + node), "universal on fire level 5");
        assertFalse(user.allocatePoint("agility.3"), "level 7 needed");
        // Points spent are 3 + 1 + 3 + 1 = 8, all that were earned, so the next allocation fails.
        assertTrue(user.allocatePoint("sneak.0"));
        assertEquals(0, user.availableStatPoints());
        assertFalse(user.allocatePoint("sneak.1"), "points spent");
    }

    @Test
    void refundsReturnAnElementsPointsOrAll() {
        BendingUser user = waterbender();
        user.setStatPointsFromString("water_chi.0:2,water_damage.0:1,agility.0:1,fire_chi.0:1");
        // An element refund drops only water's trees, water_chi and water_damage, and keeps the
        // universal node and fire's node.
        user.resetStatPointsForElement("water");
        assertEquals("agility.0:1,fire_chi.0:1", user.statPointsString());
        // A full refund empties the node list and returns all 8 points.
        user.resetStatPoints();
        assertEquals("", user.statPointsString());
        assertEquals(8, user.availableStatPoints());
    }

    @Test
    void masteryAttributesFollowLearnedNodesAndClampHealth() {
        // Builds a bare server and player with the output discarded, so attributes can be read
        // without a running game.
        ServerPlayer player = new ServerPlayer(new MinecraftServer(Path.of("."), new PrintStream(OutputStream.nullOutputStream())), "Steve", false);
        BendingUser user = waterbender();
        // All five Agility nodes, all five Durability nodes and the first two Stealth nodes.
        user.setStatPointsFromString("agility.0:1,agility.1:1,agility.2:1,agility.3:1,agility.4:1,durability.0:1,durability.1:1,"
                + "durability.2:1,durability.3:1,durability.4:1,sneak.0:1,sneak.1:1");
        MasteryAttributes.apply(player, user);
        // With these nodes, movement speed rises from 0.1 to 0.13 and max health from 20 to 26.
        assertEquals(0.13, player.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(0.462, player.getAttribute(Attributes.JUMP_STRENGTH).getValue(), 1e-9);
        assertEquals(1.1, player.getAttribute(Attributes.STEP_HEIGHT).getValue(), 1e-9);
        assertEquals(26.0, player.getAttribute(Attributes.MAX_HEALTH).getValue(), 1e-9);
        assertEquals(2.0, player.getAttribute(Attributes.ARMOR).getValue(), 1e-9);
        assertEquals(2.0, player.getAttribute(Attributes.ARMOR_TOUGHNESS).getValue(), 1e-9);
        assertEquals(0.2, player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).getValue(), 1e-9);
        assertEquals(0.39, player.getAttribute(Attributes.SNEAKING_SPEED).getValue(), 1e-9);

        // Health set to 26 is cut to 20 when the refund brings the maximum back down, and speed
        // returns to 0.1.
        player.setHealth(26.0F);
        user.resetStatPoints();
        MasteryAttributes.apply(player, user);
        assertEquals(20.0F, player.getHealth());
        assertEquals(0.1, player.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
    }
}
