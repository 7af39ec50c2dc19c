package github.com.gengyoubo.mfcl.client;

import static github.com.gengyoubo.mfcl.GameRun.job;

import github.com.gengyoubo.mfcl.GameRun;
import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.stub.Launcher;

/** The client jobs through the client start in this JVM: item display, research notifications, wand toggle, goggles overlay. */
public final class ClientJobsCheck {
    public static void main(String[] args) throws Exception {
        Launcher launcher = Launcher.start(Dist.CLIENT, Path.of(args[0]));
        ModernContentBridge content = ModernContentBridge.active();
        Minecraft mc = Minecraft.m_91087_();
        var services = content.services();
        ClassLoader loader = services.loader();
        mc.joinWorld(Files.createTempDirectory("mfcl-client-jobs"), 3L);
        launcher.tick(3);
        // A legacy item's name, tooltip, tint and metadata model property, from the stacks chosen here.
        job("item-display", () -> {
            var nitor = content.stack("Thaumcraft:ItemResource", 1, 1, "");
            GameRun.check(nitor.m_41786_().getString().equals("Nitor"), "name " + nitor.m_41786_().getString());
            List<Component> lines = new ArrayList<>();
            nitor.m_41720_().m_7373_(nitor, mc.f_91073_, lines, TooltipFlag.f_256752_);
            GameRun.check(!lines.isEmpty() && lines.get(0).getString().equals("1.7.10 · Thaumcraft:ItemResource @ 1"), "tooltip " + lines);
            var property = ItemProperties.m_117829_(nitor.m_41720_(), ResourceLocation.fromNamespaceAndPath("mfcl", "metadata"));
            GameRun.check(property.m_142187_(nitor, null, null, 0) == 1, "metadata property");
            var note = content.stack("Thaumcraft:ItemResearchNotes", 0, 1, "{key:\"ASPECTS\",color:1193046}");
            GameRun.check((mc.itemColors.m_92676_(note, 0) & 0xFFFFFF) == 1193046, "tint " + mc.itemColors.m_92676_(note, 0));
        });
        // With goggles on the head and the crosshair on a node holding ignis, the overlay draws the aspect icon.
        job("goggles-overlay", () -> {
            BlockPos pos = mc.f_91074_.m_20183_().m_7918_(2, 0, 0);
            GameRun.onServer(launcher.server(), () -> launcher.server().m_129783_().m_7731_(pos,
                    content.modernBlock(new HostWorldAccess.Block("Thaumcraft:blockAiry", 0)), 3));
            launcher.tick(3);
            LegacyBlockEntity tile = (LegacyBlockEntity) mc.f_91073_.m_7702_(pos);
            services.items().inLegacy(() -> {
                Class<?> aspect = loader.loadClass("thaumcraft.api.aspects.Aspect");
                Object node = tile.legacy();
                return node.getClass().getMethod("addToContainer", aspect, int.class).invoke(node, aspect.getField("FIRE").get(null), 20);
            });
            mc.f_91074_.m_8061_(EquipmentSlot.HEAD, content.stack("Thaumcraft:ItemGoggles", 0, 1, ""));
            var buffers = mc.m_91269_().m_110104_();
            String before = drawnAspects(buffers);
            mc.f_91077_ = new BlockHitResult(Vec3.m_82512_(pos), Direction.WEST, pos, false);
            mc.m_91383_(0.0F);
            String after = drawnAspects(buffers).substring(before.length());
            GameRun.check(after.contains("textures/aspects/"), "aspect icon drawn: " + after);
            // Without goggles nothing is drawn over the same block.
            mc.f_91074_.m_8061_(EquipmentSlot.HEAD, null);
            String bare = drawnAspects(buffers);
            mc.m_91383_(0.0F);
            GameRun.check(drawnAspects(buffers).equals(bare), "no overlay without goggles");
        });
        // One press of the misc wand toggle flips the server's held wand once; a held thaumometer is left as it is.
        job("wand-toggle", () -> {
            KeyMapping toggle = LegacyKeyMappings.find("Misc Wand Toggle");
            var host = launcher.server().m_6846_().m_11314_().get(0);
            Callable<String> tag = () -> GameRun.onServer(launcher.server(), () -> content.gameplayStack(host.m_21205_()).tag());
            for (String key : new String[] {"Thaumcraft:WandCasting", "Thaumcraft:ItemThaumometer"}) {
                GameRun.onServer(launcher.server(), () -> { host.m_21008_(InteractionHand.MAIN_HAND, content.stack(key, 0, 1, "")); return null; });
                launcher.tick(3);
                // A right-click first hands the item to the legacy client player, whose key handler also sees the press.
                mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
                String before = tag.call();
                KeyMapping.m_90835_(toggle.getKey());
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(toggle.getKey().m_84873_(), 0, 1, 0));
                launcher.tick(3);
                String after = tag.call();
                GameRun.check(key.endsWith("Casting") ? after.contains("toggle:1b") : after.equals(before), key + " after one press: " + after);
            }
        });
        // Research notifications (last, as it leaves the world): the client setup filled TC4's notification
        // objects, and a research given by the server's command reaches the research popup queue of the legacy client.
        job("research-notifications", () -> {
            Object popup = services.items().inLegacy(() -> {
                Class<?> mod = loader.loadClass("thaumcraft.common.Thaumcraft");
                Object handler = mod.getField("renderEventHandler").get(mod.getField("instance").get(null));
                GameRun.check(handler != null && handler.getClass().getField("notifyHandler").get(handler) != null, "notification handlers set");
                return loader.loadClass("thaumcraft.client.lib.ClientTickEventsFML").getField("researchPopup").get(null);
            });
            GameRun.check(popup != null, "research popup set");
            String name = launcher.server().m_6846_().m_11314_().get(0).m_36316_().getName();
            GameRun.check(launcher.command("thaumcraft research " + name + " ENTEROUTER") == 1, "research command");
            launcher.tick(1);
            List<?> queued = (List<?>) popup.getClass().getField("theResearch").get(popup);
            GameRun.check(queued.size() == 1 && queued.get(0).getClass().getField("key").get(queued.get(0)).equals("ENTEROUTER"), "popup queue " + queued);
            // The next HUD frame shows the popup's research name and two notifications as two lines of
            // host text; the popup leaves after its 120 frames.
            Class<?> mod = loader.loadClass("thaumcraft.common.Thaumcraft");
            Object handler = mod.getField("renderEventHandler").get(mod.getField("instance").get(null));
            Object notify = handler.getClass().getField("notifyHandler").get(handler);
            var add = notify.getClass().getMethod("add", String.class, int.class);
            services.items().inLegacy(() -> add.invoke(notify, "First note", 0xFFFFFF));
            services.items().inLegacy(() -> add.invoke(notify, "Second note", 0xFFFFFF));
            var buffers = mc.m_91269_().m_110104_();
            int from = buffers.drawn.size();
            mc.m_91383_(0.0F);
            String text = drawnText(buffers, from);
            GameRun.check(text.contains("The Outer Lands@4 ") && text.contains("First note@4 ")
                    && text.contains("Second note@14 "), "HUD text " + text);
            launcher.tick(120);
            GameRun.check(queued.isEmpty(), "popup queue after its time " + queued);
            // With no world open nothing is drawn, though a notification is queued.
            services.items().inLegacy(() -> add.invoke(notify, "Third note", 0xFFFFFF));
            mc.m_91399_();
            from = buffers.drawn.size();
            mc.m_91383_(0.0F);
            GameRun.check(drawnText(buffers, from).isEmpty(), "nothing drawn without a world");
        });
        launcher.stop();
        System.exit(0);
    }

    /** Each host text label drawn since batch from, with the y it was drawn at. */
    private static String drawnText(net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers, int from) {
        StringBuilder out = new StringBuilder();
        for (var batch : buffers.drawn.subList(from, buffers.drawn.size()))
            for (int i = 0; i < batch.labels().size(); i++)
                out.append(batch.labels().get(i)).append('@').append((int) batch.vertices().get(4 * i).y()).append(' ');
        return out.toString();
    }

    private static String drawnAspects(net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers) {
        StringBuilder out = new StringBuilder();
        for (var batch : buffers.drawn) if (batch.type().toString().contains("aspects")) out.append(batch.type()).append(' ');
        return out.toString();
    }
}
