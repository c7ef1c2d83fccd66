import static org.junit.Assert.*;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shop and the SMS prompt over a running battle (German campaign, level 1), entered from the
 * briefing's fire key; keys go to the canvas as a player's would.
 */
public class ShopTest extends MidpHost {

    private static final int FIRE = -5, BACK = -7, DOWN = -2;

    @BeforeClass
    public static void begin() throws Exception {
        game = MidpHost.startGame();
    }

    @After
    public void unpaid() {
        Billing.paid = false;
    }

    private static void leave() throws Exception {
        press(BACK);
        waitFor(() -> scene() == game.battleScreen);
    }

    /** Fire on the shop's row 0 bills through PendingAction on the shop's next update. */
    private static void buyPack(ShopScene shop) throws Exception {
        press(FIRE);
        Object box = get(shop, ShopScene.class, "messageBox");
        waitFor(() -> !(Boolean) get(box, PendingAction.class, "pending"));
    }

    @Test
    public void aSupportedItemCostsItsPriceAndTheBattleUsesIt() throws Exception {
        enterBattle(1, 1);
        GameConfig.honorPoints = 60;
        shop(5); // item 1, the shield, 50 points
        press(FIRE);
        waitFor(() -> scene() == game.battleScreen);
        assertEquals(10, GameConfig.honorPoints);
        waitFor(() -> game.battleScreen.currentActor.shieldOn);
        assertEquals("used once", 0, GameConfig.purchasedItem);
    }

    @Test
    public void aLockedRowAndTooFewPointsBuyNothing() throws Exception {
        enterBattle(1, 1);
        GameConfig.honorPoints = 20;
        ShopScene shop = shop(1); // item 11: no level has it
        press(FIRE);
        press(DOWN);
        press(DOWN); // item 2, the freeze, 30 points
        press(FIRE);
        assertSame(shop, scene());
        assertEquals(20, GameConfig.honorPoints);
        leave();
        assertEquals(20, GameConfig.honorPoints);
        assertFalse(game.battleScreen.currentActor.freezing);
    }

    @Test
    public void theHonourPackIsGrantedOnlyWhenBillingAnswersPaid() throws Exception {
        enterBattle(1, 1);
        GameConfig.honorPoints = 0;
        GameConfig.stateA = 0;
        ShopScene shop = shop(0);
        buyPack(shop);
        assertEquals(0, GameConfig.honorPoints);
        Billing.paid = true;
        buyPack(shop);
        assertEquals(100000, GameConfig.honorPoints);
        assertEquals(0, GameConfig.stateA);
        leave();
    }

    @Test
    public void aLostBattleOffersHonourBySmsAndLeadsToTheFailScreen() throws Exception {
        GameConfig.stateA = 1;
        for (int round = 0; round < 2; ++round) {
            Billing.paid = round == 1;
            enterBattle(1, 1);
            GameConfig.honorPoints = 10;
            Tank player = game.battleScreen.currentActor;
            player.dying = true;
            player.kill(true);
            waitFor(() -> scene() instanceof BottomButtonScreen);
            press(FIRE);
            waitFor(() -> GameConfig.nextScreen == 15);
            assertEquals(round == 1 ? 50010 : 10, GameConfig.honorPoints);
            assertEquals(round == 1, GameConfig.bonusPurchased);
            assertFalse(game.overlayEnabled);
        }
    }
}
