/*
 * Map-fixed turret that waits, looks along its row and column for the player or an aiType 1 unit,
 * plays a firing animation toward it and spawns a Bullet into one of the level's effect lists.
 * update() drives everything: it first shifts the arrow by the scroll delta, then runs a two-state
 * machine. State 0 counts delay ticks and aims. State 1 advances the sprite, fires at the
 * second-to-last frame and returns to state 0 at the last. The aim found in state 0 is kept in
 * direction and reused as the shell's heading in state 1.
 */
import javax.microedition.lcdui.Image;

public final class HintArrow extends Rect {
	
	// 0 - waiting to fire, 1 - playing the firing animation
	public byte state;
	/**
	 * Must be assigned before the first update(), which uses it without a check; update() plays
	 * sequence 0, 1, 2 or 3 for targets above, left, below and right respectively.
	 */
	public Sprite2 sprite;
	public int index;
	/**
	 * Spawn point passed to every new Bullet; taken from the constructor's x and x1 and, unlike x
	 * and y, never shifted by scrolling.
	 */
	private int startX;
	private int startY;//position of the shell
	/**
	 * Number of updates spent in state 0, counted only while level.active2 holds, before the arrow
	 * starts looking for a target.
	 */
	private int delay = 50;
	private int timer;
	public int targetIndex = -1;
	private boolean active;
	public int ownerId;
	
	BattleScreen level;
	private byte direction = 0;//direction of the target relative to the arrow
	
	/** Creates a new instance of HintArrow */
    public HintArrow(BattleScreen level, int index, int y, int x, int x1,byte type,byte state) {
		
		this.level = level;
		this.index = index;
		startX = x;
		startY = x1;
		
	}
    
    /**
     * Converts the arrow's position and the target point to tile indices, adding the absolute
     * scroll offset so screen coordinates become map coordinates. It returns 0 (target left), 1
     * (above), 2 (right) or 3 (below) only when the target shares the arrow's row or column and
     * lies exactly on a tile boundary on the other axis; otherwise -1. Example with 16-pixel
     * tiles, scrollX -32, scrollY 0: an arrow at (64, 40) is tile (6, 2); a target at (16, 32) is
     * tile (3, 2), 32 % 16 == 0, so the result is 0.
     */
    private byte findDirection(int x, int y){
        byte direction;
        
        int startIndexX = (Math.abs(GameConfig.scrollX) + this.x)/ GameConfig.tileWidth;
        int startIndexY = (Math.abs(GameConfig.scrollY) + this.y) / GameConfig.tileHeight;
        int endIndexX = (Math.abs(GameConfig.scrollX) + x) / GameConfig.tileWidth;
        int endIndexY = (Math.abs(GameConfig.scrollY) + y) / GameConfig.tileHeight;
        
        direction = -1;
        if( startIndexX>endIndexX && (startIndexY==endIndexY) && ((Math.abs(GameConfig.scrollY) + y)%GameConfig.tileHeight==0))
        	direction = 0;
        else if((startIndexY>endIndexY) && (startIndexX==endIndexX) && ((Math.abs(GameConfig.scrollX) + x)%GameConfig.tileWidth==0))
        	direction = 1;
        else if((startIndexX<endIndexX) && (startIndexY==endIndexY) && ((Math.abs(GameConfig.scrollY) + y)%GameConfig.tileHeight==0))
        	direction = 2;
        else if((startIndexY<endIndexY) && (startIndexX==endIndexX) && ((Math.abs(GameConfig.scrollX) + x)%GameConfig.tileWidth==0))
        	direction = 3;
        
        return direction;
    }
    
    public final void update(){
                // Move
                if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
                        // Shifting in every state keeps the arrow, and its sprite while visible,
                        // fixed to the map as the view scrolls.
                        x += GameConfig.scrollDx;
                        y += GameConfig.scrollDy;
                        if (sprite.visible) {
                                sprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
                        }
                }
                switch (state) {
                        case 0:
                                // Aiming pauses entirely, timer included, while the level's
                                // active2 flag is off.
                                if (!this.level.active2) return;
                                timer ++;
                                // timer is reset only after a successful aim, so once the delay
                                // has passed the search repeats on every update until a target
                                // lines up.
                                if (timer >= delay) {
                                        int direction2 = -1;
                                        // The player is checked first and takes priority over
                                        // every unit.
                                        direction = findDirection(GameConfig.playerX, GameConfig.playerY);
                                        if (direction == -1) {
                                                // Otherwise aim at the first aligned unit whose aiType is 1
                                                for (int i = 0; i < level.units.length; i ++) {
                                                        if (level.units[i] == null) continue;
                                                        if (level.units[i].aiType == 1 && direction2 == -1) {
                                                                direction2 = findDirection(level.units[i].x, level.units[i].y);
                                                        }
                                                }
                                                direction = (byte) direction2;
                                        }
                                        if (direction != -1) {
                                                active = true;
                                                // Swaps each even/odd pair, so direction 0 plays
                                                // sequence 1, 1 plays 0, 2 plays 3 and 3 plays 2;
                                                // the branches below place the sprite on the
                                                // matching side, e.g. sequence 1 (target left) at
                                                // x-13.
                                                int animationIndex = (direction % 2 == 0 ?  direction + 1 : direction - 1);
                                                sprite.setSequence(animationIndex);
                                                sprite.setMirror(-1,0);
                                                sprite.setFrame(0);
                                                if(animationIndex==0)
                                                	sprite.setPosition(x+width/2-3, y);
                                                else if(animationIndex==1)
                                                	sprite.setPosition(x-13, y+height/2-10);
                                                else if(animationIndex==2)
                                                	sprite.setPosition(x+width/2-3, y+height-7);
                                                else if(animationIndex==3)
                                                	sprite.setPosition(x+width-1, y+height/2-10);
                                                sprite.restart();
                                               sprite.setActive(true);
                                                state = 1;
                                                timer = 0;
                                        }
                                }
                                break;

                        case 1:
                                if (active && sprite.visible) {
                                        sprite.advance();
                                        // The shell spawns one frame before the animation ends;
                                        // the final frame then ends the cycle in the else branch
                                        // below.
                                        if (sprite.getFrameIndex() == sprite.getFrameCount()-2) {

                                                // Create shell
                                                int listIndex = BattleScreen.countTrailing(level.effectLists);
                                                // With no list at the chosen index no shell is made
                                                // this cycle, but the animation still runs on to its
                                                // last frame and returns to state 0.
                                                if(level.effectLists[listIndex] == null)
                                                	break;
                                                // The sheet is chosen from the bullet's level
                                                // afterwards; a level outside 1 to 6 leaves sheet
                                                // untouched here.
                                                Bullet ammoTemp = new Bullet(startX, startY, 29, 29, GameConfig.tileWidth * 3 / 4, 0, false,false);
                                                if(ammoTemp.level==1)
                                			ammoTemp.sheet = BattleScreen.bulletImage2;
                                		else if(ammoTemp.level==2)
                                			ammoTemp.sheet = BattleScreen.background2;
                                		else if(ammoTemp.level==3)
                                			ammoTemp.sheet = BattleScreen.iconC;
                                		else if(ammoTemp.level==4)
                                			ammoTemp.sheet = BattleScreen.coinImage;
                                		else if(ammoTemp.level==5)
                                			ammoTemp.sheet = BattleScreen.imgBrightE;
                                		else if(ammoTemp.level==6)
                                			ammoTemp.sheet = BattleScreen.heartImage;
                                                           
                                                //add shell to list
                                                level.effectLists[listIndex].addElement(ammoTemp);
                                                ammoTemp.done = true;
                                                ammoTemp.counter= ownerId;
                                 
                                                //shoot one shell
                                                byte direction2 = direction;
                                              if(level.effectLists[listIndex] != null)
                                                if(level.effectLists[listIndex] == null || level.effectLists[listIndex].size() != 0){
                                                	
                                                	// Start point per direction for a 29-by-29 shell:
                                                	// left and right shots are centred vertically and
                                                	// raised 6 pixels, up and down shots centred
                                                	// horizontally and moved 3 right, right and down
                                                	// shots put the shell's far edge on the arrow's
                                                	// edge. Example, direction 2 with x 100, width 32,
                                                	// height 32: ax = 103, ay = y + 1 - 6 = y - 5.
                                                	int ax, ay;
                                                	ax=0;
                                                	ay=0;
                                                	switch(direction2){
	                                                	case 0:
	                                                		ax = x-29+29;
	                                                		ay = y+(height-29)/2-6;
	                                                		break;
	                                                	case 1: 
	                                                		ax = x+(width-29)/2+3;
	                                                		ay = y-29+29;
	                                                		break;
	                                                	case 2:
	                                                		ax = x+width-29;
	                                                		ay = y+(height-29)/2-6;
	                                                		break;
	                                                	case 3:ax = x+(width-29)/2+3;
	                                                	        ay = y+height-29;
	                                                	        break;
                                                	}
                                                	
                                                    Bullet ammo;
                                                        // The last element is the shell appended just above,
                                                        // so this starts that same object.
                                                        ammo = (Bullet)level.effectLists[listIndex].
                                                        elementAt(level.effectLists[listIndex].size()-1); //get last shell
                                                      
                                                        // 240 and 320 are the same screen dimensions the
                                                        // other screens draw into.
                                                        ammo.start(ax, ay, direction2, 240, 320);
                                                        ammo.active = true;
                                                }

                                               
                                        } else if (sprite.getFrameIndex() == sprite.getFrameCount()-1) {
                                                // At the last frame the sprite is hidden and the
                                                // arrow goes back to waiting.
                                                sprite.setActive(false);
                                                active = false;
                                                state = 0;
                                        }
                                }
                				break;
                				
                        
                }
        }
}
