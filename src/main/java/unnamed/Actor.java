/*
 * A looping map object that advances its animation every tick and, while the hero is alive, tests
 * its current hit box against the hero. Position is kept in world coordinates. The constructor
 * resolves the sprite through ResourceEntry by resource id, and only sequence 0 of that sprite is
 * played. render subtracts the camera offset to get screen coordinates. Each interaction rebuilds
 * the hit box from the current frame, so the box always follows the animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Actor {
    /**
     * World coordinates; render and buildHitBox both add or subtract from these, so they are not
     * screen positions.
     */
    public short x;
    public short y;
    /**
     * Selects the reaction in update: 0 and 2 call the hero's hit check, 1 tests for overlap, and
     * any other value only animates.
     */
    private byte type = -1;
    private SpriteAnim frameSet;
    /**
     * Index into sequence 0 of frameSet; update wraps it back to 0 after the sequence's last
     * frame.
     */
    private short frameIndex;
    private Rect hitBox;

    public Actor(int resId, byte type) {
        this.type = type;
        this.frameSet = ResourceEntry.findSprite(resId);
    }

    /**
     * Gets the frame's box, whose x and y are offsets from the actor, and moves it into world
     * space by adding this actor's position.
     */
    private Rect buildHitBox() {
        this.hitBox = SpriteAnim.getFrameHitBox(this.frameSet, 0, this.frameIndex, false);
        this.hitBox.setPos(this.x + this.hitBox.x, this.y + this.hitBox.y);
        return this.hitBox;
    }

    public final void update(PlayerHero playerHero) {
        // Loops the animation; with a sequence length of 4 the index runs 0, 1, 2, 3, 0.
        if (this.frameIndex < SpriteAnim.getSequenceLength(this.frameSet, 0) - 1) {
            this.frameIndex = (short) (this.frameIndex + 1);
        } else {
            this.frameIndex = 0;
        }
        // The animation has already advanced at this point, so a dead hero stops the interaction
        // but not the motion.
        if (playerHero.dead) return;
        switch (this.type) {
            case 0: {
                // Both box arguments come from separate buildHitBox calls on the same frame, so
                // they describe the same area.
                playerHero.checkHitAttack(null, this.buildHitBox(), this.buildHitBox(), 10, (byte) 10);
                break;
            }
            case 1: {
                // Type 1 reacts only while its current hit box overlaps the hero's box, and that
                // overlap shakes the map through MapManager.shake(2, 5).
                if (!Draw.intersects(this.buildHitBox(), playerHero.getBox())) break;
                Effect[] effects = null;
                boolean allIdle = true;
                if (effects != null) {
                    for (int i = 0; i < effects.length; ++i) {
                        if (effects[i].active) {
                            allIdle = false;
                            break;
                        }
                    }
                }
                if (!allIdle) break;
                MapManager.shake(2, 5);
                if (effects == null) break;
                byte half = (byte) ((byte) effects.length / 2);
                for (byte i = 0; i < half; ++i) {
                    effects[i * 2].active = true;
                    effects[i * 2 + 1].active = true;
                    effects[i * 2].visible = false;
                    effects[i * 2 + 1].visible = false;
                    effects[i * 2].setPos((short) (MapManager.cameraX + 50 + i * 50), (short) (MapManager.cameraY + Draw.randomBelow(30)));
                    effects[i * 2 + 1].setPos((short) (MapManager.cameraX + 50 + i * 50 + Draw.randomBelow(20)), (short) (effects[i * 2].y - 120 + Draw.randomBelow(30)));
                }
                break;
            }
            case 2: {
                playerHero.checkHitAttack(null, this.buildHitBox(), this.buildHitBox(), 10, (byte) 10);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Draws frame frameIndex of sequence 0 at the world position minus the camera offset.
     */
    public final void render(Graphics graphics) {
        Draw.drawSprite(graphics, this.frameSet, this.x - MapManager.cameraX, this.y - MapManager.cameraY, 0, this.frameIndex, false);
    }
}
