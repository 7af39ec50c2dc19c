package net.minecraft.client.renderer.block;

import java.util.*;
import java.util.stream.*;
import net.minecraft.client.resources.model.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

/** Stand-in for Minecraft 1.20.1's block model lookup: the model id of a block state. */
public class BlockModelShaper {
    public static ModelResourceLocation m_110889_(ResourceLocation blockId, BlockState state) {
        return new ModelResourceLocation(blockId, m_110887_(state.m_61148_()));
    }
    @SuppressWarnings({"unchecked", "rawtypes"}) public static String m_110887_(Map<Property<?>, Comparable<?>> values) {
        return values.entrySet().stream().sorted(Comparator.comparing(e -> e.getKey().m_61708_()))
                .map(e -> e.getKey().m_61708_() + "=" + ((Property) e.getKey()).m_6940_((Comparable) e.getValue()))
                .collect(Collectors.joining(","));
    }
}
