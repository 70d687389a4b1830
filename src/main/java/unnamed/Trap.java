/*
 * A map object that keeps its sprite, position, type and item list. The sprite comes from AnimSlot
 * by resource id. updateBox rebuilds a world-space box from the current frame of sequence seq. For
 * type 1, and with a role given, it also tags box.type with the side the role touches.
 */
package unnamed;

public final class Trap {
    public SpriteAnim sprite;
    public short frame;
    public short x;
    public short y;
    public byte type;
    public int[] items;
    public byte seq;
    public Rect box;

    public Trap(int resId, int money, byte type, short x, short y, int[] items) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.items = items;
        this.sprite = AnimSlot.findAnim(resId);
    }

    public final Rect updateBox(Role role) {
        this.box = SpriteAnim.getFrameBox(this.sprite, this.seq, this.frame, false);
        this.box.setPos(this.x + this.box.x, this.y + this.box.y);
        // Without a role, or for types other than 1, the box comes back with box.type untouched.
        if (role == null) return this.box;
        if (this.type != 1) return this.box;
        Rect rect = null;
        short actorX = 0;
        // Precondition for type 1: the role's kind must be 0, 1 or 3, because rect is read below.
        if (role.kind == 0) {
            PlayerHero playerHero = (PlayerHero)role;
            rect = playerHero.getBox();
            actorX = role.posX;
        } else if (role.kind == 1) {
            Minion minion = (Minion)role;
            rect = minion.getBounds();
            actorX = role.posX;
        } else if (role.kind == 3) {
            Monster monster = (Monster)role;
            rect = monster.getBodyRect();
            actorX = role.posX;
        }
        // which side of the trap the actor touches: from above, left or right
        if (rect.y + rect.height <= this.box.y) {
            this.box.type = 1;
        } else if (actorX <= this.box.x + (this.box.width >> 1)) {
            this.box.type = 4;
        } else {
            this.box.type = 5;
        }
        return this.box;
    }
}
