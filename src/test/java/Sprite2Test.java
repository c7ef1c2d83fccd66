import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Sprite2 on the game's own GuSiTaFu.sprite (action 0: 3 frames with 3 boxes, action 1: 4 frames). */
public class Sprite2Test {
    private Sprite2 sprite(int action, int loops, int reverse) {
        Sprite2 s = new Sprite2("/spritex/GuSiTaFu.sprite", (Image) null);
        s.setSequence(action);
        s.setMirror(loops, reverse);
        return s;
    }

    @Test
    public void loopingActionWrapsRound() {
        Sprite2 s = sprite(1, -1, 0);
        assertEquals(4, s.getFrameCount());
        int[] expected = {1, 2, 3, 0, 1};
        for (int i = 0; i < expected.length; i++) {
            s.advance();
            assertEquals(expected[i], s.getFrameIndex());
        }
        assertTrue(s.playing);
    }

    @Test
    public void playOnceStopsOnLastFrame() {
        Sprite2 s = sprite(0, 1, 0);
        s.advance();
        s.advance();
        assertEquals(2, s.getFrameIndex());
        assertTrue(s.playing);
        s.advance();
        s.advance();
        assertEquals(2, s.getFrameIndex());
        assertFalse(s.playing);
        // restart plays on from where it stands; selecting the same action keeps the position.
        s.restart();
        s.setSequence(0);
        assertEquals(2, s.getFrameIndex());
        assertTrue(s.playing);
    }

    @Test
    public void backwardPlayEndsOnFrameZero() {
        Sprite2 s = sprite(1, 1, 1);
        s.setFrame(s.getFrameCount() - 1);
        for (int i = 0; i < 5; i++) {
            s.advance();
        }
        assertEquals(0, s.getFrameIndex());
        assertFalse(s.playing);
    }

    @Test
    public void boxesFollowThePosition() {
        Sprite2 s = sprite(0, -1, 0);
        s.setPosition(100, 50);
        s.moveBy(5, 7);
        assertEquals(117, s.getPartX(0, 2));
        assertEquals(57, s.getBoxY(2));
        assertEquals(8, s.getBoxWidth(2));
        assertEquals(12, s.getAnchorX(2));
    }

    @Test
    public void missingFileLeavesEmptySprite() {
        Sprite2 s = new Sprite2("/spritex/none.sprite", (Image) null);
        s.advance();
        assertEquals(0, s.getFrameCount());
        assertEquals(0, s.getWidth(0));
    }
}
