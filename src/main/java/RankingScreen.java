/*
 * Online ranking scene with two modes chosen by GameConfig.uploadMode: mode 0 downloads the
 * ranking list and copies it into GameConfig, mode 1 uploads the player's name and score and shows
 * the returned rank. init() builds the request and loads the images, fonts and spinner sprite. The
 * HttpFetchTask reports through the Callback methods at the bottom, which only set status or
 * progress fields. update() acts on status each tick, render() draws dots, progress bar or result
 * from the same fields, and key releases either leave the scene or pass a key to the request.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankingScreen extends Scene implements Callback
{
  
	/** Reading ranking animation */
	private Sprite2 spinner = null;
	
	/** Screen size */
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	/** Buttons virtual pressed */
	private byte selected = 0;
	
	/** Screen state */
	private byte status = 0;
	
	/** Graph animations */
	private byte dotFrame = 0;
	/**
	 * Cycles 0 to 9 in update(); drives the dot animation and, above 4, the blinking hint.
	 */
	private int  animTick = 0;
	
	/** Download progress */
	private int progress = 0;
	/**
	 * Length reported by onProgress; progress counts up toward it in 128-byte steps in onStop.
	 */
	private int totalSize = 0;
	
	/**
	 * Inner size of the progress bar in scaled pixels; its outline is drawn 3 scaled pixels larger
	 * each way.
	 */
	private int barWidth = 0;
	private int barHeight = 0;
	
	/** Ranking list */
	private String[] rankNames;
	private int[] rankScores;
	private int myRank;
	private int ownScore;
	private int totalRanks;
	
	private SpriteFont missionFont;
	private SpriteFont uploadFont;
	
	private TextPager uploadText;
	private TextPager rankLabel;
	private TextPager hintText;
	
	private String uploadingMsg = "...\u4e0a\u4f20\u4e2d \u8bf7\u7a0d\u540e...";
	private String uploadSuccessMsg = "\u4e0a\u4f20\u6210\u529f\uff01";
	private String rankPrefix = "\u5f53\u524d\u6392\u540d\uff1a";
	private String viewHint = "\u6309\u786e\u5b9a\u952e\u67e5\u770b\u6392\u884c\u699c";
	
	
	private byte[] actData;
	private byte[] pngData;
	
	
	/** Util images */
	private Image spriteImage = null;
	private Image loadWords = null;
	private Image pointImage = null;
	private Image readingImage = null;
	private Image redLine = null;
	private Image loadWordsAnim = null;
	private Image uploadImage = null;
	private Image missionImage = null;
	private Image bottomButton = null;
	
	/**
	 * Tag set handed to the parser for the ranking list reply; uploadTags below is used for the
	 * upload reply.
	 */
	private final String[] rankTags = { "<model>", "<count>", "<item>", "<num>", "</num>", "<name>", "</name>", "<score>", "</score>", "</item>", "</count>", "</model>" };
	private final String[] uploadTags = { "<items>", "<userid>", "</userid>", "<result>", "</result>", "<rank>", "</rank>", "</items>" };
	
	private boolean started = false;
	
    /** Connect */
    private byte requestMode;
    private HttpFetchTask httpRequest;
	private PackedConfig xmlParser;
    
	public RankingScreen(MainScreen main)
    {
		super(main);
		screenWidth = 240;
    	screenHeight = 320;
    }
    
	/**
	 * Resets started and requestMode and builds a new request with this scene as listener, so each
	 * call issues a fresh request.
	 */
	public final void init()
    {
    	started = false;
    	requestMode = 0;
    	httpRequest = new HttpFetchTask(null, requestMode);
		httpRequest.setListener(this);
		
		// The server's base URL is the score.server setting (a system property), e.g. http://127.0.0.1:8000
		if (GameConfig.uploadMode == 0)
			httpRequest.url = new StringBuffer().append(System.getProperty("score.server")).append("/FBGamePlatform/RankingListNew.aspx?appid=YOUR_APP_ID&pid=100&userid=").append(GameConfig.userId).toString();
		else
			httpRequest.url = new StringBuffer().append(System.getProperty("score.server")).append("/FBGamePlatform/UploadScorePageNew.aspx?appid=YOUR_APP_ID&pid=100&username=").append(GameConfig.uploadName).append("&score=").append(GameConfig.uploadPoints).append("&userid=").append(GameConfig.userId).toString();
    	
    	xmlParser = new PackedConfig(); 
	   	
    	try 
	   	{
	   		spriteImage = Image.createImage("/spritex/SoundSetTank.png");
	    	loadWords = Image.createImage("/png/VMenuAnimation/RankingList_loadwords.png");
	    	pointImage = Image.createImage("/png/VMenuAnimation/RankingList_point.png");
	    	readingImage = Image.createImage("/png/VMenuAnimation/RankingList_reading.png");
	    	redLine = Image.createImage("/png/VMenuAnimation/RankingList_redline.png");
	    	loadWordsAnim = Image.createImage("/png/VMenuAnimation/LoadWords.png");
	    	bottomButton = Image.createImage("/png/Game/Bottom_button.png");
	    	
	    	// Only upload mode needs the bitmap fonts and text pagers; in mode 0 uploadText,
	    	// rankLabel and hintText stay null, and render, update and onReset touch them only
	    	// when uploadMode is 1.
	    	if (GameConfig.uploadMode == 1){
	    		actData = GameUtil.loadResource("/picfont/upload.act");
	    		pngData = GameUtil.loadResource("/picfont/upload.png");
	    		uploadImage = BombTarget.buildPng(pngData, actData);
	    		uploadFont = new SpriteFont();
	    		uploadFont.loadSheet("/picfont/upload.tbl", uploadImage, 16, 3);
	    		
	    		actData = GameUtil.loadResource("/picfont/missionWord.act");
	    		// The mission font reuses the upload pixel data with a different .act file and the
	    		// same table and cell arguments.
	    		missionImage = BombTarget.buildPng(pngData, actData);
	    		missionFont = new SpriteFont();
	    		missionFont.loadSheet("/picfont/upload.tbl", missionImage, 16, 3);
	    		
	    		uploadText = new TextPager(uploadFont);
	    		uploadText.setMode((byte) 1);
	    		uploadText.setText(uploadingMsg, 0, 0, GameUtil.scaleX(240), GameUtil.scaleY(320), 13, 13);
	    		
	    		rankLabel = new TextPager(uploadFont);
	    		rankLabel.setMode((byte) 1);
	    		
	    		hintText = new TextPager(missionFont);
	    		hintText.setMode((byte) 1);
	    		hintText.setText(viewHint, 0, 0, GameUtil.scaleX(240), GameUtil.scaleY(320), 13, 13);
	    	}
   		}
	   	catch(Exception e)
	   	{
	   		System.out.println("getImage()");
	   	}
	   	
    	//reset the loading dots' frame
    	dotFrame = 0;
    	barWidth = GameUtil.scaleX(70);
    	barHeight = GameUtil.scaleY(2);
    	spinner = new Sprite2("/spritex/SoundSetTank.sprite", spriteImage);
    	
    	spinner.setPosition((screenWidth - spriteImage.getWidth()/2)/2-20, (screenHeight - spriteImage.getHeight())/2-20);
    	spinner.setActive(true);
    	spinner.setMirror(-1,0);
    	
    }

    public final void render(Graphics g)
    {
    	if (spinner.visible)
			spinner.paint(g);
    	
    	g.drawImage(redLine, 0, screenHeight / 2 + redLine.getHeight() , Graphics.LEFT | Graphics.TOP);
    	g.drawImage(redLine, screenWidth - redLine.getWidth(), screenHeight / 2 + redLine.getHeight() , Graphics.LEFT | Graphics.TOP);
    	if (status != 5)
    	{
    		g.drawImage(loadWords, (screenWidth - loadWords.getWidth())/2, screenHeight / 2 + loadWords.getHeight() , Graphics.LEFT | Graphics.TOP);
    		// Dots spread outward on both sides of the label, one more pair per dotFrame step; on
    		// the error status all three pairs stay shown. Example with a 90-pixel label: the
    		// first left dot is at 75 - 10 = 65.
    		for (int i=0; i<(status == 1 ? 3 : dotFrame); i++)
    		{
    			g.drawImage(pointImage, (screenWidth - loadWords.getWidth())/2 - (i+1) * loadWords.getWidth()/9 , screenHeight/2 + loadWords.getHeight() + (loadWords.getHeight() - pointImage.getWidth())/2, Graphics.LEFT | Graphics.TOP);
    			g.drawImage(pointImage, (screenWidth - loadWords.getWidth())/2 + loadWords.getWidth() - pointImage.getWidth() + (i+1) * loadWords.getWidth() /9, screenHeight/2 + loadWords.getHeight() + (loadWords.getHeight() - pointImage.getWidth())/2, Graphics.LEFT | Graphics.TOP);
    		}
    	}
    	
    	if (status == 1)
    	{
    		GameUtil.drawImageClipped(g, loadWordsAnim, 0, loadWordsAnim.getHeight()/3, loadWordsAnim.getWidth()*4/7, loadWordsAnim.getHeight() / 3, (screenWidth - loadWordsAnim.getWidth()*4/7)/2, screenHeight*5/7);
    		// The lower strip blinks, hidden only while dotFrame is 3.
    		if (dotFrame < 3){
    			GameUtil.drawImageClipped(g, loadWordsAnim, 0, loadWordsAnim.getHeight()*2 / 3, loadWordsAnim.getWidth(), loadWordsAnim.getHeight() / 3, (screenWidth - loadWordsAnim.getWidth())/2, screenHeight*5/7 + loadWordsAnim.getHeight()*2 / 3);
    		}
    	}
    	else
    	{
    		if (GameConfig.uploadMode == 0)
    		{
    			g.drawImage(readingImage, (screenWidth - readingImage.getWidth())/2, screenHeight*4/5, Graphics.LEFT | Graphics.TOP);	
	    		g.setColor(0x555555);
	    		g.drawRect((screenWidth - (barWidth + GameUtil.scaleX(3)))/2, screenHeight*4/5+readingImage.getHeight()+GameUtil.scaleY(7), barWidth + GameUtil.scaleX(3), barHeight + GameUtil.scaleY(3));
	    		g.setColor(0x7F443C);
	    		// Fill width is barWidth*progress/totalSize; a zero total draws nothing and skips
	    		// the division, and once the integer quotient progress/totalSize reaches 1 the bar
	    		// is full. Example: barWidth 70, progress 256, total 1024 gives 17 pixels.
	    		if (totalSize == 0)
	    			g.fillRect((screenWidth - barWidth)/2, screenHeight*4/5+readingImage.getHeight()+GameUtil.scaleY(9), 0, barHeight);
	    		else if (progress / totalSize > 0)
	    			g.fillRect((screenWidth - barWidth)/2, screenHeight*4/5+readingImage.getHeight()+GameUtil.scaleY(9), barWidth, barHeight);
	    		else
	    			g.fillRect((screenWidth - barWidth)/2, screenHeight*4/5+readingImage.getHeight()+GameUtil.scaleY(9), (totalSize == 0 ? 0 : barWidth*progress/totalSize), barHeight);
    		}
    		else
    		{
    			if (status != 5){
    				uploadText.paintScrolled(g, (screenWidth - GameUtil.measureText(uploadingMsg, uploadText))/2, GameUtil.scaleY(235));
    			}
    			else{
    				uploadText.paintScrolled(g, (screenWidth - GameUtil.measureText(uploadSuccessMsg, uploadText))/2, screenHeight / 2 + redLine.getHeight()+(redLine.getHeight()-13)/2);
    				rankLabel.paintScrolled(g, (screenWidth - GameUtil.measureText(rankPrefix+myRank, rankLabel))/2, screenHeight / 2 + redLine.getHeight()+(redLine.getHeight()-13)/2+17);
    				// animTick runs 0 to 9, so the hint shows on 5 of every 10 updates.
    				if (animTick > 4){
    					hintText.paintScrolled(g, (screenWidth - GameUtil.measureText(viewHint, hintText))/2, GameUtil.scaleY(255));
    				}
    				// bottom buttons
    				if (bottomButton != null){
    					// The source offset picks a sixth-wide cell of bottomButton: the left
    					// button uses cell 0, or cell 2 while selected is 1; the right button
    					// below uses cell 1, or cell 3 while selected is 2.
    					if (selected == 1){
    					GameUtil.drawImageClipped(g, bottomButton, (bottomButton.getWidth()*2)/6, 0, bottomButton.getWidth()/6, bottomButton.getHeight(), bottomButton.getWidth()/12, screenHeight - (bottomButton.getHeight()*9/5));
    					} else {
    					GameUtil.drawImageClipped(g, bottomButton, 0, 0, bottomButton.getWidth()/6, bottomButton.getHeight(), bottomButton.getWidth()/12, screenHeight - (bottomButton.getHeight()*9/5));
    					}
    				}
    			}
    			// The right button is drawn in every upload-mode state, the left one only after a
    			// successful upload.
    			if (bottomButton != null){
    				if (selected == 2){
    				GameUtil.drawImageClipped(g, bottomButton, (bottomButton.getWidth()*3)/6, 0, bottomButton.getWidth()/6, bottomButton.getHeight(), screenWidth - (bottomButton.getWidth()/6 + bottomButton.getWidth()/12), screenHeight - (bottomButton.getHeight()*9/5));
    				} else {
    				GameUtil.drawImageClipped(g, bottomButton, (bottomButton.getWidth())/6, 0, bottomButton.getWidth()/6, bottomButton.getHeight(), screenWidth - (bottomButton.getWidth()/6 + bottomButton.getWidth()/12), screenHeight - (bottomButton.getHeight()*9/5));
    				}
    			}
    		}
    	}
    }
    
    public final void renderOverlay(Graphics g)
    {
    }
    
    public final void keyPressed(int key)
    {
    	// Only the first key pressed is recorded, as a code 1 to 6 that highlights a button;
    	// keyReleased sets it back to 0.
    	switch(key)
    	{
    		case -6:
    		case -5:
    		case 53: //5
    			if (selected == 0)
    				selected = 1;
    			break;
    		case -7:
    		case -11:
    			if (selected == 0)
    				selected = 2;
    			break;
    		case -3:
    		case 52:
    			if (selected == 0)
    				selected = 3;
    			break;
    		case -4:
    		case 54:
    			if (selected == 0)
    				selected = 4;
    			break;
    		case -1:
    		case 50:
    			if (selected == 0)
    				selected = 5;
    			break;
    		case -2:
    		case 56:
    			if (selected == 0)
    				selected = 6;
    			break;
    			
    	}
    }
    
    public final void keyReleased(int key)
    {
    	// While status is 1 any released key leaves for screen 3, and in list mode also sets
    	// indexR to 14.
    	if (status == 1){
	    	this.game.overlayEnabled = true;
			GameConfig.nextScreen = 3;
			GameConfig.switchingScreen = true;
			if (GameConfig.uploadMode == 0) GameConfig.indexR = 14;
    	} else if (status == 5){
    		// Confirm keys go to screen 13 and reset uploadMode to 0, so a RankingScreen
    		// initialised afterwards builds the list request; back keys go to screen 3.
    		switch (key) {
    			case -5:
    			case -6:
    			case 53: 
	    			this.game.overlayEnabled = false;
	    			GameConfig.nextScreen = 13;
	    			GameConfig.switchingScreen = true;
	    			GameConfig.uploadMode = 0;
	    			break;
    			case -7:
    			case -11:
    		    	this.game.overlayEnabled = true;
    				GameConfig.nextScreen = 3;
    				GameConfig.switchingScreen = true;
    				break;
    		}
    	} else {
    		switch (key) {
    			case -7:
    			// While the request is still running these keys are passed on through requestStep.
    			case -11: if(httpRequest != null) httpRequest.requestStep(); break;
    		}
    	}
    	selected = 0;
    }
    
    public final void update()
    {
    	// status is set by the callbacks below: 2 on onFinish, 3 on onResume, 4 on onProgress, 5
    	// once onReset has parsed the reply, 1 on onMessage, and 6 on onPause, which the next
    	// update turns into 1. Only 0, 5 and 6 are acted on here.
    	if (status == 0)
    	{
    		if (httpRequest != null)
    			httpRequest.resume();
    	}
    	else if (status == 5)
    	{
    		// In list mode a finished download leaves at once for screen 14 with the data already
    		// copied to GameConfig; in upload mode the message is set again on every update while
    		// status stays 5.
    		if (GameConfig.uploadMode == 0){
		    	this.game.overlayEnabled = true;
				GameConfig.nextScreen = 14;
				GameConfig.switchingScreen = true;
    		} else {
    			uploadText.setText(uploadSuccessMsg, 0, 0, GameUtil.scaleX(240), GameUtil.scaleY(320), 13, 13);
    		}
    	}
    	else if (status == 6)
    	{
    		status = 1;
    	}
    	
    	animTick++;
    	
    	// Increment then wrap keeps animTick in 0 to 9, so dotFrame steps at 0, 3, 6 and 9 and
    	// cycles 0 to 3.
    	if (animTick > 9)
    	{
    		animTick = 0;
    	}
    	
    	if (animTick%3 == 0)
    	{
    		if (dotFrame < 3)
    			dotFrame++;
    		else
    			dotFrame = 0;
    	}
    	if (spinner != null)
    	{
			if (spinner.visible)
			{
 
				// The spinner loops: restarted whenever it stops while visible, stopped once it is
				// hidden.
				if (!spinner.playing)
				{
					spinner.restart();
				}
				spinner.advance();
			} 
			else if (spinner.playing)
			{
				spinner.stop();
			}
    	}
    }
    
    public final void onPause2()
    {
    }
    
    public final void onResume2()
    {
    }
    
	//Http request callbacks
    
    public final void onPause()
    {
    	System.out.println("===Canceled===");
    	status = 6;
    }
    
    public final void onProgress(int length)
    {
    	System.out.println("===Connected===");
    	totalSize = length;
    	status = 4;
    }
    
    public final void onMessage(String message)
    {
    	System.out.println("===Error===");
    	System.out.println("msg:" + message);
    	status = 1;
    }
    
    public final void onReset()
    {
    	byte[] data = httpRequest.getData();
    	if (GameConfig.uploadMode == 0)
		{
    		xmlParser.load(data, rankTags);
    		xmlParser.readRecords(21);
    		// All names except the last parsed one become the list; entries are copied into
    		// GameConfig only up to the length of its arrays, so extra entries are dropped and
    		// unfilled slots keep their old values.
    		String[] rankItems = new String[xmlParser.names.size() - 1];
    		for (int i=0; i<rankItems.length; i++)
    			if (xmlParser.names.elementAt(i) != null)
    				rankItems[i] = (String)xmlParser.names.elementAt(i);
    		this.rankNames = rankItems;
    		this.rankScores = xmlParser.getScores();
    		this.ownScore = xmlParser.getLastScore();
    		this.totalRanks = xmlParser.getLastEntryValue();
    		
    		for (int i=0; i<rankNames.length; i++)
    		{
    			if (i < (GameConfig.rankNames).length)
    				GameConfig.rankNames[i] = rankNames[i];
    		}
    		for (int i=0; i<rankScores.length; i++)
    		{
    			if (i < GameConfig.rankScores.length)
    				GameConfig.rankScores[i] = rankScores[i];
    		}
    		GameConfig.ownBestScore = ownScore;
		} else {
			xmlParser.load(data, uploadTags);
			xmlParser.readRecords(1);
			// A stored id of "0" is replaced by the label from the reply and saved.
			if (GameConfig.userId.equals("0")){
				GameConfig.userId = xmlParser.label;
				GameUtil.saveUserId();
			}
			myRank = xmlParser.getCount();
			rankLabel.setText(rankPrefix+myRank, 0, 0, GameUtil.scaleX(240), GameUtil.scaleY(320), 13, 13);
		}
    	
    	System.out.println("===Finished===");
    	status = 5;
    }
    
    public final void onStop()
    {
    	System.out.println("===Reading===");
    	// Each call counts 128 more bytes, clamped to totalSize; e.g. with a total of 300 the bar
    	// reads 128, 256, 300.
    	progress += 128;
    	if (progress > totalSize) 
    		progress = totalSize;
    }
    
    public final void onResume()
    {
    	System.out.println("===Responded===");
    	status = 3;
    }
    
    public final void onFinish()
    {
    	System.out.println("===Start===");
    	status = 2;
    }
    
    public final void release()
    {
    	// After this every image, font and pager reference is gone, so init() must run again
    	// before render or update.
    	if (spinner != null)
    	{
    		spinner.release();
    		spinner = null;
    	}
    	
    	if (rankNames != null)
    	{
    		for (int i=0; i<rankNames.length; i++)
    		{
    			rankNames[i] = null;
    		}
    		rankNames = null;
    	}
    	rankScores = null;
    	if (uploadText != null){
	    	uploadText.release();
	    	uploadText = null;
    	}
    	if (rankLabel != null){
	    	rankLabel.release();
	    	rankLabel = null;
    	}
    	if (hintText != null){
    		hintText.release();
    		hintText = null;
    	}
    	if (missionFont != null){
    		missionFont.releaseImages();
    		missionFont = null;
    	}
    	if (uploadFont != null){
    		uploadFont.releaseImages();
    		uploadFont = null;
    	}
    	uploadingMsg = null;
    	uploadSuccessMsg = null;
    	rankPrefix = null;
    	viewHint = null;
    	actData = null;
    	pngData = null;
        if (spriteImage != null)
	    {
	    	spriteImage = null;
	    }
	    if (loadWords != null)
	    {
	    	loadWords = null;
	    }
	    if (pointImage != null)
	    {
	    	pointImage = null;
	    }
	    if (readingImage != null)
	    {
	    	readingImage = null;
	    }
	    if (redLine != null)
	    {
	    	redLine = null;
	    }
	    if (loadWordsAnim != null)
	    {
	    	loadWordsAnim = null;
	    }
	    if (uploadImage != null)
	    {
	    	uploadImage = null;
	    }
	    if (missionImage != null){
	    	missionImage = null;
	    }
	    bottomButton = null;
	    
    	httpRequest = null;
    	xmlParser = null;
    }
    
}
