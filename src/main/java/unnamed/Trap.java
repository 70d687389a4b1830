package unnamed;

public final class Trap {
    public SpriteAnim sprite;
    public short spanWidth;
    public short x;
    public short y;
    public byte type;
    public int[] data;
    public byte frameIndex;
    public Rect currentFrame;

    public Trap(int resId, int reserved, byte type, short x, short y, int[] data) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.data = data;
        this.sprite = AnimSlot.findAnim(resId);
    }

    public final Rect updateFrame(Role actor2) {
        this.currentFrame = SpriteAnim.getFrameBox(this.sprite, this.frameIndex, this.spanWidth, false);
        this.currentFrame.setPos(this.x + this.currentFrame.x, this.y + this.currentFrame.y);
        if (actor2 == null) return this.currentFrame;
        if (this.type != 1) return this.currentFrame;
        Rect rect = null;
        short actorX = 0;
        if (actor2.kind == 0) {
            PlayerHero playerHero = (PlayerHero)actor2;
            rect = playerHero.getBox();
            actorX = actor2.posX;
        } else if (actor2.kind == 1) {
            Minion monster2 = (Minion)actor2;
            rect = monster2.getBounds();
            actorX = actor2.posX;
        } else if (actor2.kind == 3) {
            Monster monster = (Monster)actor2;
            rect = monster.getBodyRect();
            actorX = actor2.posX;
        }
        // which side of the trap the actor touches: from above, left or right
        if (rect.y + rect.height <= this.currentFrame.y) {
            this.currentFrame.type = 1;
        } else if (actorX <= this.currentFrame.x + (this.currentFrame.width >> 1)) {
            this.currentFrame.type = 4;
        } else {
            this.currentFrame.type = 5;
        }
        return this.currentFrame;
    }
}
