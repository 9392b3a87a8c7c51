/*
 * Shows a client screen for viewing and spending skill points in four bending elements. `init`
 * builds every widget from the client-side stat state: element buttons, branch tabs, one page of
 * nodes, and the learn, refund and done buttons. Each click changes selection fields and calls
 * `rebuildWidgets`, which runs `init` again. Learning and refunding send a `StatActionPayload` and
 * set `pending`. `tick` then watches the client stat revision, clears `pending` and rebuilds when
 * a reply lands or the layout snapshot changes. Rendering draws the panel, XP bar, node rows and a
 * detail pane under the widgets.
 */
package com.zallelin.core.client.screen;

import com.zallelin.core.api.BendingLevel;
import com.zallelin.core.api.StatTrees;
import com.zallelin.core.client.ZalleLinCoreClient;
import com.zallelin.core.network.StatActionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ElementalStatScreen extends Screen {
    /**
     * This order sets the element button order; the constructor falls back to "air" for any name
     * not in this list.
     */
    private static final List<String> ELEMENTS=List.of("water","earth","fire","air");
    private static final int TEXT=0xFFEAF0FA, MUTED=0xFF9DAEC3, LINE=0xFF2B3B50;
    /**
     * `branch` indexes the list from `branches()`, and `selectedNode` indexes the nodes of that
     * tree.
     */
    private String element; private int branch, selectedNode;
    /**
     * `resetConfirmation` holds the refund action that is armed, or is empty when none is.
     */
    private int x,y,w,h,contentY,contentBottom,listW,rows; private int revision=-1; private int animationTick; private boolean pending; private String resetConfirmation="";
    private String layoutState="";

    public ElementalStatScreen(String element){ super(Component.literal("Bending Mastery")); this.element=ELEMENTS.contains(element)?element:"air"; }
    /**
     * Builds a new list on each call, with the element's own trees first and the universal trees
     * after them, so `branch` indexes stay stable for one element.
     */
    private List<StatTrees.Tree> branches(){ List<StatTrees.Tree> result=new ArrayList<>(StatTrees.treesForElement(element)); result.addAll(StatTrees.universalTrees()); return result; }
    private StatTrees.Tree tree(){ return branches().get(branch); }
    private int level(){ return BendingLevel.levelNumber(ZalleLinCoreClient.getXP(element)); }
    /**
     * Universal trees are gated by the highest level across all four elements; for example, water
     * at level 3 and fire at level 7 gives 7.
     */
    private int gateLevel(){ if(!tree().isUniversal()) return level(); return ELEMENTS.stream().mapToInt(e->BendingLevel.levelNumber(ZalleLinCoreClient.getXP(e))).max().orElse(0); }
    /**
     * Element trees can be learned only while that element is the player's current one, but
     * universal trees always can.
     */
    private boolean editable(){ return tree().isUniversal()||element.equals(ZalleLinCoreClient.getElement()); }
    private int tiers(int n){ return ZalleLinCoreClient.getNodeTiers(tree().id(),n); }
    /**
     * Gives the first node of the page holding the selection; with `rows` = 5 and `selectedNode` =
     * 7 it gives 5.
     */
    private int firstNode(){ return (selectedNode/rows)*rows; }

    /**
     * The checks run in order and the first match wins, so a fully learned node reads "Fully
     * learned" even while `pending` is false and points are zero. `init` and `drawLearnGlow`
     * compare against the exact string "Learn for 1 point", so that text must stay the same in all
     * three places.
     */
    private String status(){
        if(pending) return "Updating...";
        if(tiers(selectedNode)>=tree().nodes().get(selectedNode).tiers()) return "Fully learned";
        if(!editable()) return "Switch element to learn";
        if(gateLevel()<StatTrees.requiredLevel(selectedNode)) return "Requires level "+StatTrees.requiredLevel(selectedNode);
        // A node needs at least one rank in the node before it.
        if(selectedNode>0&&tiers(selectedNode-1)==0) return "Learn previous skill first";
        if(ZalleLinCoreClient.getAvailablePoints()<=0) return "Earn a skill point to learn";
        return "Learn for 1 point";
    }

    @Override protected void init(){
        // The panel is at most 760 by 510, keeps a 6 px margin from the window edge, and is
        // centred.
        w=Math.min(760,width-12); h=Math.min(510,height-12); x=(width-w)/2; y=(height-h)/2;
        // Each node row takes 44 px and 20 px is kept for the page arrows. With h = 510, the
        // content area is 366 px, so (366 - 20) / 44 gives 7 rows. The minimum of 1 stops
        // `firstNode` from dividing by zero.
        contentY=y+116; contentBottom=y+h-28; listW=(w-30)/2; rows=Math.max(1,(contentBottom-contentY-20)/44);
        // Records the revision and layout snapshot that `tick` compares against.
        revision=ZalleLinCoreClient.getStatRevision();
        layoutState=layoutState();
        int elementW=(w-24)/4;
        // The button for the element shown is disabled; switching resets the node selection and
        // any armed refund, but keeps `branch`.
        for(int i=0;i<ELEMENTS.size();i++){ String el=ELEMENTS.get(i); Button button=button(cap(el)+"  "+BendingLevel.levelNumber(ZalleLinCoreClient.getXP(el))+"/"+BendingLevel.MAX_LEVEL,x+10+i*elementW,y+25,elementW-4,18,()->{element=el; selectedNode=0; resetConfirmation=""; rebuildWidgets();}); button.active=!el.equals(element); }
        List<StatTrees.Tree> trees=branches();
        int tabW=(w-24)/3;
        // Places tabs three per row, with each further row 20 px lower.
        for(int i=0;i<trees.size();i++){ int index=i; var t=trees.get(i); var button=button(t.name(),x+10+(i%3)*tabW,y+73+(i/3)*20,tabW-4,18,()->{branch=index; selectedNode=0; resetConfirmation=""; rebuildWidgets();}); button.setTooltip(Tooltip.create(Component.literal(t.isUniversal()?"Shared training • Uses your highest element level":"Element training • Uses "+cap(element)+" level"))); button.active=branch!=i; }
        // Only the current page of nodes gets buttons; "[+]" marks a fully learned node and "> "
        // marks the selected one.
        for(int n=firstNode(); n<Math.min(tree().nodes().size(),firstNode()+rows); n++){ int index=n; var node=tree().nodes().get(n); String marker=tiers(n)>=node.tiers()?"[+] ":n==selectedNode?"> ":""; var button=button(marker+(n+1)+". "+node.name(),x+16,contentY+(n-firstNode())*44+4,listW-12,18,()->{selectedNode=index; rebuildWidgets();}); button.setTooltip(Tooltip.create(Component.literal(node.description()))); }
        // The arrows move the selection to the first node of the previous or next page, and `next`
        // clamps to the last node.
        int navY=contentBottom-18; Button previous=button("<",x+12,navY,24,16,()->{selectedNode=Math.max(0,firstNode()-rows); rebuildWidgets();}); previous.active=firstNode()>0;
        Button next=button(">",x+listW-16,navY,24,16,()->{selectedNode=Math.min(tree().nodes().size()-1,firstNode()+rows); rebuildWidgets();}); next.active=firstNode()+rows<tree().nodes().size();
        // `pending` is set before sending so the button reads "Updating..." and stays disabled
        // until `tick` sees a new revision. The node is sent as "treeId.index".
        int learnX=x+listW+22,learnY=contentBottom-20,learnW=w-listW-34; var learn=button(status().equals("Learn for 1 point")?"✦ LEARN • 1 POINT ✦":status(),learnX,learnY,learnW,18,()->{pending=true; ClientPlayNetworking.send(new StatActionPayload("allocate",tree().id()+"."+selectedNode)); rebuildWidgets();});
        learn.setTooltip(Tooltip.create(Component.literal("Spend 1 skill point to unlock this mastery rank"))); learn.active=status().equals("Learn for 1 point");
        int footerW=(w-24)/3;
        // Refunding an element works only for the player's current element and never while a
        // request is pending.
        Button resetElement=button(resetConfirmation.equals("reset_element")?"Confirm refund":"Refund "+cap(element),x+10,y+h-22,footerW-4,16,()->refund("reset_element")); resetElement.active=element.equals(ZalleLinCoreClient.getElement())&&!pending; resetElement.setTooltip(Tooltip.create(Component.literal("Return this element's spent points. XP and shared skills are kept.")));
        Button resetAll=button(resetConfirmation.equals("reset")?"Confirm refund all":"Refund all skills",x+10+footerW,y+h-22,footerW-4,16,()->refund("reset")); resetAll.active=!pending;
        button("Done",x+10+footerW*2,y+h-22,footerW-4,16,this::onClose); }

    /**
     * Widgets are added with `addRenderableWidget`, so `rebuildWidgets` clears and recreates them.
     */
    private Button button(String label,int bx,int by,int bw,int bh,Runnable action){ return addRenderableWidget(Button.builder(Component.literal(label),b->action.run()).bounds(bx,by,bw,bh).build()); }
    // First click arms the confirmation, second click on the same action sends it
    private void refund(String action){ if(!resetConfirmation.equals(action)){ resetConfirmation=action; } else { pending=true; resetConfirmation=""; ClientPlayNetworking.send(new StatActionPayload(action,"")); } rebuildWidgets(); }

    /**
     * Any revision change clears `pending`. The screen rebuilds only if a request was pending, so
     * the labels refresh, or if the layout snapshot changed.
     */
    @Override public void tick(){ animationTick++; if(revision!=ZalleLinCoreClient.getStatRevision()){ revision=ZalleLinCoreClient.getStatRevision(); boolean wasPending=pending; pending=false; if(wasPending||!layoutState.equals(layoutState())) rebuildWidgets(); } }
    // Snapshot of everything the widget layout depends on, used to detect when a rebuild is needed
    private String layoutState(){ StringBuilder state=new StringBuilder(ZalleLinCoreClient.getElement()); state.append(':').append(ZalleLinCoreClient.getAvailablePoints()); for(String el:ELEMENTS) state.append(':').append(BendingLevel.levelNumber(ZalleLinCoreClient.getXP(el))); for(StatTrees.Tree tree:branches()) for(int n=0;n<tree.nodes().size();n++) state.append(':').append(ZalleLinCoreClient.getNodeTiers(tree.id(),n)); return state.toString(); }

    @Override public void extractRenderState(GuiGraphicsExtractor g,int mouseX,int mouseY,float partialTick){
        int accent=StatTrees.elementColor(element);
        g.fill(0,0,width,height,0xBE030811); g.fill(x+3,y+3,x+w+3,y+h+3,0x80000000); g.fillGradient(x,y,x+w,y+h,0xFF111E2E,0xFF080E19); g.outline(x,y,w,h,LINE); g.fill(x,y,x+w,y+2,accent);
        g.text(font,"BENDING / MASTERY",x+12,y+10,TEXT); String points=ZalleLinCoreClient.getAvailablePoints()+" points available"; g.text(font,points,x+w-12-font.width(points),y+10,0xFF8FE4BA);
        // A negative next threshold marks the top level, so no remaining XP is shown.
        float xp=ZalleLinCoreClient.getXP(element); String progress=BendingLevel.nextThreshold(xp)<0?"Mastery complete":(int)(BendingLevel.nextThreshold(xp)-xp)+" XP to next level";
        // The filled bar width is the inner width times `BendingLevel.progress` for the element's
        // XP.
        g.text(font,BendingLevel.levelName(xp),x+12,y+48,accent); g.text(font,progress,x+w-12-font.width(progress),y+48,MUTED); g.fill(x+12,y+62,x+w-12,y+66,LINE); g.fill(x+12,y+62,x+12+(int)((w-24)*BendingLevel.progress(xp)),y+66,accent);
        drawLearnGlow(g);
        // The left rail is green once a node has any rank, the accent colour if it is selected,
        // and the line colour otherwise. The short connector is drawn only between rows on the
        // same page.
        for(int n=firstNode();n<Math.min(tree().nodes().size(),firstNode()+rows);n++){ int ny=contentY+(n-firstNode())*44; int color=tiers(n)>0?0xFF8FE4BA:n==selectedNode?accent:LINE; g.fill(x+10,ny,x+10+listW,ny+40,n==selectedNode?0xFF1B3045:0xFF111E2D); g.fill(x+10,ny,x+12,ny+40,color); if(n+1<Math.min(tree().nodes().size(),firstNode()+rows)) g.fill(x+22,ny+40,x+24,ny+44,color); String meta="Lv "+StatTrees.requiredLevel(n)+"   •   Rank "+tiers(n)+"/"+tree().nodes().get(n).tiers(); g.text(font,meta,x+18,ny+27,MUTED); }
        // Ceiling division; for example, 12 nodes over 7 rows gives 2 pages.
        int pages=(tree().nodes().size()+rows-1)/rows; g.centeredText(font,"Path "+(firstNode()/rows+1)+"/"+pages,x+10+listW/2,contentBottom-14,MUTED);
        renderDetail(g,accent); super.extractRenderState(g,mouseX,mouseY,partialTick); }

    /**
     * The glow is drawn only when learning is possible. Four nested rings each shift the hue by 42
     * degrees and move 5 degrees per tick.
     */
    private void drawLearnGlow(GuiGraphicsExtractor g){ if(learnButtonX()<0||!status().equals("Learn for 1 point")) return; int lx=learnButtonX(),ly=contentBottom-20,lw=w-listW-34; for(int i=0;i<4;i++){ int color=rainbow(animationTick*5+i*42); g.fill(lx-2+i,ly-2+i,lx+lw+2-i,ly-1+i,color); g.fill(lx-2+i,ly+18-i,lx+lw+2-i,ly+19-i,color); } g.text(font,"★",lx-11,ly+5,rainbow(animationTick*5)); }
    private int learnButtonX(){ return x+listW+22; }
    /**
     * The hue is wrapped into 0 to 359 even when negative, then split into six 60-degree sections
     * that blend linearly between neighbouring colour stops. For example, hue 90 gives h = 1.5,
     * section 1 and f = 127, which is about halfway from stop 1 to stop 2.
     */
    private static int rainbow(int hue){ float h=((hue%360)+360)%360/60f; int section=(int)h,f=(int)((h-section)*255); int[][] colors={{255,80,100},{255,210,70},{100,255,120},{80,220,255},{150,100,255},{255,90,220}}; int[] a=colors[section],b=colors[(section+1)%colors.length]; return 0xFF000000|(a[0]+(b[0]-a[0])*f/255)<<16|(a[1]+(b[1]-a[1])*f/255)<<8|(a[2]+(b[2]-a[2])*f/255); }

    private void renderDetail(GuiGraphicsExtractor g,int accent){
        // The detail pane ends 24 px above `contentBottom`, which leaves room for the learn
        // button.
        int dx=x+listW+20,dw=w-listW-30; g.fill(dx,contentY,dx+dw,contentBottom-24,0xFF0C1624); var node=tree().nodes().get(selectedNode); int ty=contentY+8;
        ty=wrapped(g,(tree().isUniversal()?"SHARED / ":"ELEMENT / ")+tree().name(),dx+8,ty,dw-16,MUTED,1);
        ty=wrapped(g,node.name(),dx+8,ty+5,dw-16,accent,2);
        ty=wrapped(g,node.description(),dx+8,ty+5,dw-16,TEXT,4);
        // The rank index is clamped to the last tier, so a fully learned node still names its
        // final rank.
        if(node.tiers()>1) ty=wrapped(g,"Next rank: "+node.tierName(Math.min(tiers(selectedNode),node.tiers()-1)),dx+8,ty+6,dw-16,0xFF8FE4BA,2);
        // The optional blocks are drawn only when at least 35 or 55 px of space remain, so they
        // are dropped rather than clipped.
        if(ty+35<contentBottom-26){
            ty=wrapped(g,"Requires level "+StatTrees.requiredLevel(selectedNode)+(tree().isUniversal()?" in any element.":" in "+cap(element)+"."),dx+8,ty+8,dw-16,MUTED,2);
            if(selectedNode>0) ty=wrapped(g,"Path: "+tree().nodes().get(selectedNode-1).name(),dx+8,ty+4,dw-16,MUTED,2);
        }
        if(ty+55<contentBottom-26){
            ty=wrapped(g,"YOUR PROGRESSION",dx+8,ty+14,dw-16,accent,1);
            ty=wrapped(g,"One shared skill point per element level. 10 per element, 40 total. Refunds are free.",dx+8,ty+5,dw-16,MUTED,4);
        }
    }
    /**
     * Stops at `maxLines` lines, or before a line would pass `contentBottom` - 28. It returns the
     * y position under the last line drawn, at 11 px per line.
     */
    private int wrapped(GuiGraphicsExtractor g,String text,int tx,int ty,int maxWidth,int color,int maxLines){ int count=0; for(FormattedCharSequence line:font.split(Component.literal(text),Math.max(1,maxWidth))) { if(count++>=maxLines||ty+9>contentBottom-28) break; g.text(font,line,tx,ty,color); ty+=11; } return ty; }

    /**
     * Assumes a non-empty string.
     */
    private static String cap(String text){ return text.substring(0,1).toUpperCase(Locale.ROOT)+text.substring(1); }
    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen(){ return false; }
}
