/*
 * Runs the online PK challenge screens: the score-upload flow, the remote score ranking, the
 * opponent list (16 local presets or players fetched from the server) and its tabs, the opponent
 * confirmation panel and the give-up flow. paintView is called each frame with a view id and hands
 * off to a paint routine for that view; these routines read key presses from Clock and move
 * between views through menu.showView. Server replies arrive in onResponse and onFailure, which
 * choose the next step from pendingUserAction and pendingOppAction; those two fields are set just
 * before each requestData call. The host's userInfo, oppUserInfo and playersInfo, together with
 * the static selection, level and mode fields, are shared by every view. A list is built in two
 * steps: enterMode(mode, 0) asks for data, and the reply then calls enterMode(mode, 1) to fill
 * listView.
 */
package unnamed;

import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * 网战系统
 */
public final class PkChallengeScreen implements UpdateListener, ResponseListener { 
	
	/** 最后一次挑战过的玩家下标*/
	public static int selectedIndex;  
	/** 选中的对手名单（5个）*/
	public static PlayerInfo[] selectedOpponents;
	/**
	 * Number of opponents ticked in game mode 4. The toggle in paintRanking keeps it between 0 and
	 * 5. enterMode resets it to 0 only when needClearOpp is true.
	 */
	private static byte selectedCount = 0;
	/**
	 * One flag per list row, indexed like listView.selected. enterMode sizes it to the current
	 * list length, either the network player count or the 16 presets.
	 */
	private boolean[] selectedFlags;
	
	/** 玩家的PK经验*/
	public static int pkExp = 0;
	/** 用户经验*/
	public static int exp = 0;
	/** 玩家的PK等级*/
	public static int level = 0;
	/** 玩家最高等级 */
	public static int maxLevel = 0;
	/** 对手的等级*/
	private static int oppLevel = 0;
	/** 最后一次挑战的模式 */
	public static int lastMode = -1;
	/** 最后一次5键选人的模式 */
	public static int lastSelectedMode = -1;
   
    /** 本地对手 */
	public static final String presetOpponents[][]={
		{"车手01","女","0",  "0", "80100", "4","0","3","5","6","8","4","6"},
		{"车手02","男","1", "0","107600", "5","1","5","7","7","8","5","7"},
		{"车手03","女","2",  "5","84000",  "2","3","3","7","4","4","6","8"},
		{"车手04","女","3",  "1","96000",  "5","1","4","7","8","6","6","5"},
		{"车手05","女","4",  "2","91400",  "4","0","4","8","7","7","6","4"},
		{"车手06","男","5",  "3","82000",  "5","0","3","5","5","5","5","6"},
		{"车手07","男","6",  "0","88000",  "4","0","3","5","5","7","4","5"},
		{"车手08","男","7",  "4","80400",  "0","3","4","5","5","5","8","5"},
		{"车手09","男","8",  "2","87800",  "4","0","3","7","6","6","5","4"},
		{"车手10","女","9",  "5","83200",  "5","0","4","7","5","5","6","8"},
		{"车手11","女","10", "2","109000", "8","1","5","9","9","9","8","6"},
		{"车手12","女","11", "5","86000",  "4","0","3","6","5","5","6","7"},
		{"车手13","男","12", "2","108200", "6","1","5","10","9","9","8","6"},
		{"车手14","男","13", "0","97600",  "2","5","3","5","6","7","5","5"},
		{"车手15","男","14","2", "84000",  "7","0","4","8","7","7","6","5"},
		{"车手16","男","15","4", "98000",  "6","0","4","6","6","7","8","6"}
		}; 
		
	/** 菜单对象 */
	private Renderable menu = null;
	/** 主游戏 */
	public Camera host = null;
	/** 界面标题 */
	private String title = "";
	/** 自定义数据键 */
	private String dataKey;
	/** 自定义数据值 */
	private String dataValue;
	
	/** 文本分行显示 */
	private String[] lines = null;
	/** 滚动列表，显示的首行 */
	private int scrollOffset = 0;
	
	/** PK挑战游戏状态*/
	private int state = 0;
	/** 状态文本 */
	private String statusText = "";
	/** 本次游戏积分 */
	public int score = 0;

	/** 网战界面视图模式 */
	private int viewMode = 0;
	/** 当前子状态 */
	private int subState = 0;
	/** 消息字符串 */
	private String message = "";
	/** 消息标志，显示消息时为True */
	public boolean hasMessage = false;
	
	/** 滚动字符串X坐标*/
	private int scrollStartX = 65;
	/**
	 * drawMarquee pauses only while scrollX equals scrollStartX, so the text waits at its start
	 * before it moves.
	 */
	private int scrollX = scrollStartX;
	/** 滚动数字计时器 */
	private int scrollTick = 0;
	/** 排行榜对手信息加载状态 */
	private int loadState = 0;
	/** 当前挑战项目 */
	public static int challengeMode = 4;
	/** 挑战列表起始坐标 */
	private int listTop = 82;
	/** 是否需要清空对手名单*/
	public boolean needClearOpp = true;
	/** 挑战菜单状态*/
	private int challengeState = 0;
	/** 放弃菜单状态*/
	private int giveupState = 0;
	/** 箭头动画帧*/
	private int animFrame = 0;
	/** 选中的菜单项，0：开始比赛，1：更换对手*/
	private int menuIndex = 0;
	/** 对手信息请求返回后的操作*/
	private int pendingOppAction = -1;
	/** 用户信息请求返回后的操作*/
	private int pendingUserAction = -1;
	/*挑战排行榜列表显示*/
	private ScrollList listView;
	
	/**
	 * 根据积分来得到PK等级
	 * @param mScore 积分数值
	 */
	public static int levelFromScore(int mScore)
	{
		// Each level doubles the score needed, counted in hundreds. Level L covers scores from
		// 100*2^L up to just under 100*2^(L+1).
		int iLvl;
	  	// Scores are compared in hundreds, and integer division drops the remainder; 1099 becomes
	  	// 10.
	  	mScore /= 100;
	  	// Anything up to 299 (2 after division), zero and negatives included, counts as level 1.
	  	if (mScore <= 2) return 1;
	  	for (iLvl=0; iLvl<32; iLvl++)
	  	{
			// Finds the power-of-two band that holds the reduced score. For 1000 → 10, iLvl 2
			// matches because 8 ≤ 10 < 16, so the level is 3. For 400 → 4, iLvl 1 matches (4 ≤ 4 <
			// 8), so the level is 2.
			if (2<<iLvl <= mScore && 2<<(iLvl+1) > mScore)
				return iLvl+1;
	  	}
	  	return 0;
	}

	/**
	 * 网战系统
	 * @param menu 菜单对象
	 */
	public PkChallengeScreen(MIDlet midlet, Display d, Displayable nextDisplayable, int appKey, int secretKey,  
				int appVersion, int uiResId, int levelNum, int iconId, Renderable menu) {
		// The host Camera takes this screen as its callback target, so its replies come back to
		// onResponse, onFailure, onCommand and the other listener methods here. title is still the
		// empty string when it is passed.
		this.host = new Camera(midlet, d, nextDisplayable, -21, -22, appVersion, 
				uiResId, this, 45, 64, this.title);
		this.menu = menu;
		// The list gets this screen as its listener; drawListItem below draws each cell.
		if (listView == null)
			listView = new ScrollList(0, 1, 1, this);
	}
		
	/**
	 * Stores what is to be uploaded, then opens view 60001 (0xea61). paintView draws the upload
	 * states for that view from the state field.
	 */
	public final void beginUpload(int score, String dataKey, String dataValue) {
		this.dataKey = dataKey;
		this.dataValue = dataValue;
		this.score = score;
		this.menu.showView(60001);
	}
	
	/**
	 * 文本内容格式化
	 * @param str 字符串内容
	 * @param maxWidth 最大显示宽度
	 */
	private void setLines(String str, int maxWidth) {
		// Splits at '\n' and wraps to maxWidth pixels. The result replaces the lines array that
		// drawList, paintMessage and the ranking view all read.
		this.lines = DialogText.wrapText(str, '\n', maxWidth);
	}
	
	
	/**
	 * Scrolls and draws the wrapped text in lines. Rows always start at y 55 and the scroll bar
	 * sits at x = w. Both need lines to be non-null.
	 */
	private void drawList(int x, int y, int w, int h, 
			int anchor, int fgColor, int bgColor) {
		// Each row is font height plus 2 px of spacing. With a 12 px font and h = 200, that gives
		// 14 visible rows.
		int rowHeight = Clock.fontHeight+2;
		int listRowCount = h / rowHeight;
		
		// 滚动条处理
		if (Clock.isKeyPressed(1024) || Clock.isKeyPressed(4)) {
			// 更新滚动条偏移量
			if (scrollOffset > 0)
				this.scrollOffset = Clock.prevIndex(
						this.scrollOffset, this.lines.length, false);
		}
		else if (Clock.isKeyPressed(2048) || Clock.isKeyPressed(256)) {
			// 更新滚动条偏移量
			if (scrollOffset+listRowCount < this.lines.length)
				this.scrollOffset = Clock.nextIndex(
						this.scrollOffset, this.lines.length, false);
		}
		
		// 画滚动条
		if (listRowCount < this.lines.length) {
			// 画分割线
			Clock.graphics.setColor(0x254a);
			Clock.graphics.drawRect(w, 55, 2, h);
			Clock.graphics.setColor(0xb607d);
			Clock.graphics.fillRect(w+1, 55, 1, h);
			Clock.graphics.setColor(0x49f9fa);
			// The thumb's position and length follow the visible share of the text. With h = 200,
			// 28 lines, 14 rows and offset 7, it starts at 55 + 7*200/28 = 105 and is 14*200/28 =
			// 100 px long.
			Clock.graphics.fillRect(w+1, 55+scrollOffset*h/this.lines.length,
					1, listRowCount*h/this.lines.length);
		}
		
		Clock.graphics.setColor(0x000000);
		int y0 = 55;
		for (int i=scrollOffset; 
			i<scrollOffset+listRowCount && i<lines.length; i++) {
			// Anchor 17 is HCENTER|TOP, so x is the centre of each row.
			GameData.drawText(Clock.graphics,
					this.lines[i], x, y0, 17,
					fgColor, bgColor);
			y0 += rowHeight;
		}
	}
	
	/**
	 * Experience still needed to reach level lvl. The shift binds after the subtraction, so the
	 * threshold is 100*(2<<(lvl-1)) = 100*2^lvl. With exp 1000, expForLevel(4) = 1600 - 1000 =
	 * 600.
	 */
	private static int expForLevel(int lvl) {
		return (2 << lvl - 1) * 100 - exp;
	}

	/**
	 * Upload state machine. 0 asks whether to upload, 1 is uploading, 2 is failure with retry, 3
	 * shows the result, and 4 starts an upload. Only states 0 and 2 keep the status text for
	 * display.
	 */
	private void setState(int state, String status) {
		this.state = state;
		switch (state) {
		case 0: // 显示当前结果，询问是否上传
		case 2: // 上传失败
			statusText = status;
			break;
		case 1: // 正在上传
			break;
		case 3: // 上传结果
			// raceResult 1 is the winning branch; any other value shows the lost-challenge text.
			// Both branches show the coin bonus 2000 + score/50, for example 3000 coins for a
			// score of 50000.
			if (GameData.raceResult == 1) {
				System.out.println("当前等级: " + level + ",当前经验：" +exp + "，升级还需要：" + expForLevel(level + 1));
				// While level equals maxLevel the dialog shows the experience still needed;
				// otherwise it announces the new level. The record line compares this upload with
				// the score already held in host.userInfo.
				DialogText.showMessage(
						"上传成功，获得：" + "\n金币："
							+ (2000 + score / 50) + "\nPK经验：" + pkExp									
							+ (level == maxLevel ?
								"\n升级还需：" + expForLevel(level + 1)
								: "\n恭喜您升级到Lv" + level) 
							+ "\n \n" + 
								(score <= host.userInfo.score ? 
									"积分记录为：" + host.userInfo.score +
									"，本次未能打破记录！" :
									"新记录为：" + score)
							, Clock.screenWidth-8, (byte) 0);	
			}
			else {
				DialogText.showMessage("您在挑战赛中输给了对手，上传失败，请再接再厉！" + 
						"\n \n获得金币奖励：" + (2000 + score / 50) + "金币", Clock.screenWidth-8, (byte) 0);
			}
			// 金币奖励
			GameData.coins += 2000 + GameData.pkScreen.score / 50;
			// Coins were just added, so the save keeps the bonus even if the player leaves before
			// the dialog closes.
			GameData.saveData();
			// 显示游戏提示对话框
			GameData.showDialog = true;
			break;
		case 4: 
			// 已登录且没有对手信息
			if (host.userInfo != null && host.userInfo.status == 1 && host.oppUserInfo == null) {
				if (challengeMode == 0)
					host.uploadScore(score, dataKey, dataValue, "");
				else {
					// Camera.busy is raised before each mbox request in this class.
					Camera.busy = 1;
					pendingOppAction = 2;
					host.mbox.requestData(1002);
				}
				break;
			}
			// Otherwise the state moves to 1 before the upload call, so its reply can then move it
			// to 3 or 2.
			setState(1, "正在上传...");
			System.out.println("正在上传dataKey" + dataKey + "    dataValue == " + dataValue);
			host.uploadScore(score, dataKey, dataValue, "");
			break;
		}
	}
	
	/**
	 * 设置当前用户视图模式
	 * @param mode 视图模式，1：正在获取，2：显示排行榜，3：提示
	 */
	private void setViewMode(int mode, String content) {
		// Mode 1 keeps the current lines while loading. Mode 2 splits the ranking reply into one
		// record per "|#|" separator. Mode 3 wraps a message for drawList.
		switch (mode) {
		case 2:
			// 显示文本行数计算
			this.lines = DialogText.splitString(content, "|#|");
			break;
		case 3:
			setLines(content, Clock.screenWidth-10);
			break;
		}
		viewMode = mode;
	}
	
	/**
	 * 控制和显示消息对话框
	 * @param g 绘图句柄
	 */
	public final void paintMessage(Graphics g) {
		// 按返回键关闭消息
		if (Clock.isKeyPressed(0x10000)) {
			lines = null;
			hasMessage = false;
		}
		if (!hasMessage)
			return;
		
		menu.paintBackground();
		
		g.setColor(0x000000);
		// 显示消息内容
		if (message.length() > 0) {
			// Centres the block of lines vertically. The block height is n rows of font+2 minus
			// the last gap. With screen 320, font 14 and 3 lines: (320 - (16*3 - 2)) / 2 = 137.
			int y = (Clock.screenHeight - ((Clock.fontHeight + 2) * lines.length - 2)) / 2;
			// A single line draws the raw message; several lines draw the wrapped rows 16 px apart
			// (with a 14 px font), all centred on the screen.
			if (lines.length == 1) {
				GameData.drawText(Clock.graphics, 
						message, Clock.screenWidth >> 1, y, 17, 0x000000, 0xFFFFFF);
			}
			else {
				for (int i=0; i<lines.length; i++) {
					GameData.drawText(Clock.graphics, 
							lines[i], Clock.screenWidth >> 1, y + (Clock.fontHeight + 2) * i, 17, 0x000000, 0xFFFFFF);
				}
			}
		}
	}
	
	private void drawMarquee(String content, 
			int x, int y, int width, int height) {
		// Clips to a 110x20 band at y 16 starting at x. The height, width and y arguments do not
		// change the clip.
		Clock.graphics.setClip(x, 16, 110, 20);
		Clock.graphics.setColor(0xffffff);
		
		// 更新滚动字符串坐标
		if (this.scrollX == this.scrollStartX) {
			// At the start position the text holds still for 50 frames, then moves 2 px left on
			// every frame.
			scrollTick++;
			if (scrollTick == 50) {
				scrollTick = 0;
				scrollX -= 2;
			}
		}
		else {
			scrollX -= 2;
		}
		GameData.drawText(Clock.graphics, 
				content, scrollX, 16 + (20 - Clock.fontHeight) / 2, 
				20, 0x66ffff, 0x3300cc);
		// Restores the full-screen clip so later drawing in this frame is not cut to the band.
		Clock.graphics.setClip(0, 0, Clock.screenWidth, Clock.screenHeight);
		
		// Once the whole string has passed the left edge it restarts at (screenWidth+110)/2. On a
		// 240 px screen that is 175, not 65, so later passes scroll without the 50-frame pause.
		if (scrollX < x - Clock.font.stringWidth(content))
			scrollX = (Clock.screenWidth + 110) / 2;
	}
	
	/**
	 * Input to the menu is turned on only on success.
	 */
	public final void onComplete(boolean succ) {
		this.menu.setInputEnabled(succ);
	}
	public final void onFailure(int taskType, boolean bError, String result) {
		System.out.println("bError == " + bError +"   result = " + result+",ID ==== " + taskType);
		// Error path. Task types 1 and 6 show a centred overlay: message, wrapped lines and
		// hasMessage are set together, so paintMessage always finds lines filled.
		if (bError) { // 错误处理
			if (taskType == 1 || taskType == 6) {
				message = result;
				lines = DialogText.wrapText(message, '\n', Clock.screenWidth-10);
				hasMessage = true;
				return;
			}
			switch (taskType) {
			// A failed upload still goes to result state 3, so the coin bonus and save in setState
			// run in this case too.
			case 2: // 上传结果
				setState(3, result);
				break;
			case 3: // 查看排行榜失败：显示提示
				setViewMode(3, result);
				break;
			case 4: // Q币支付失败
				setLines("Q币支付失败：" + result, Clock.screenWidth-10);
				break;
			case 7: // 获取玩家列表失败
				// Both the error and non-error paths for task 7 show the list-error screen.
				enterMode(challengeMode, 2);
			}
			
			return;
		}
		
		switch (taskType) {
			case 2:
				setState(3, result);
				break;
			case 3: // 远程排行榜
				// A missing reply or the literal text "null" counts as no ranking data.
				if (result==null || result.equals("null"))
					setViewMode(3, "无排行榜数据");
				else 
					setViewMode(2, result);
				break;
			case 4: // 提示信息
				menu.paymentDone();
				break;
			case 7: // 获取玩家列表失败
				enterMode(challengeMode, 2);			
			}
	}
	public final void onCommand(int command) {
		switch (command) {
		// Ranking request. View mode 1 shows "fetching" until onFailure task 3 sets mode 2 or 3.
		case 0xea60: // 排行榜
			setViewMode(1, "");
			host.requestRanking();
			break;
		case 0xea61: // 上传积分
			// Enters upload state 0; the status text includes the current score.
			setState(0, "本次成绩为：" + score + "，强烈推荐您免费上传积分，联网挑战其他玩家！");
			break;
		}
	}
	/**
	 * Called every frame with the active view id. Each branch draws that view and handles the keys
	 * pressed in the same frame.
	 */
	public final void paintView(int view, Graphics g) {
		switch (view) {
		case 0xea62: {
				menu.paintBackground();
				// Login gate. Once logged in it switches straight to the mode 1 list request;
				// until then the left key starts login and the right key goes back.
				if (host.mbox.isLogin())
					enterMode(1, 0);
				else {
					GameData.drawText(Clock.graphics, "请先登录QQ", Clock.screenWidth/2, Clock.screenHeight/2, 17, 0, GameData.textBorderColor);
					menu.setLeftCommand("确定");
					menu.setRightCommand("返回");
					if (Clock.isKeyPressed(0x8000))
						startLogin();
					else if (Clock.isKeyPressed(0x10000))
						menu.back();
				}
				break;
			}				
		case 0xea63: {
			paintRanking(g);
			break;
			}
		case 0xea64: {
			paintOpponent(g);
			break;
			}
		case 0xea60: { // 显示排行榜
				menu.paintBackground();
				g.setColor(0xff0000);
				GameData.drawText(Clock.graphics, 
						"积分排行榜", Clock.screenWidth >> 1, (50 - Clock.fontHeight) / 2, 17, 0, 0xFFFFFF);
		
				// 绘制分割线
				g.setColor(0);
				g.drawLine(0, 50, Clock.screenWidth, 50);
			
				// 显示内容
				g.setColor(0);
				switch (viewMode) {
				case 1:
					GameData.drawText(Clock.graphics, 
							"正在获取积分...", Clock.screenWidth >> 1, 55, 17, 
							0x000000, 0xFFFFFF);
					host.drawLoading();
					break;
				case 2: {
					if (lines.length <= 0) {
						GameData.drawText(Clock.graphics, 
								"无积分数据", Clock.screenWidth >> 1, 55, 17, 
								0x000000, 0xFFFFFF);
						break;
					}
	
					// 列表区域，滚动条画在x0处
						int height =  Clock.screenHeight - 55 - Clock.fontHeight - 15;
						int x0 = Clock.screenWidth-10;
						int y0 = 55;
					// 小屏幕每条记录占两行：第一行名次和分数，第二行QQ
					int lineHeight = Clock.fontHeight+2;
					// One row is kept for the column header, so listRowCount is one less than the
					// rows that fit.
					int listRowCount = height / (Clock.fontHeight+2) - 1;
						// At 176 px wide or less each record takes two rows, so every scroll range
						// and the thumb maths use lines.length*2.
						boolean smallScreen = Clock.screenWidth <= 176;
						// 排行榜滑动更新
						if (Clock.isKeyPressed(0x404)) {
							// 更新滚动条偏移量
							if (scrollOffset > 0)
								scrollOffset = Clock.prevIndex(
										scrollOffset, lines.length * (smallScreen ? 2 : 1), false);
						}
						else if (Clock.isKeyPressed(0x900)) {
							// 更新滚动条偏移量
							if (scrollOffset+listRowCount < lines.length * (smallScreen ? 2 : 1))
								scrollOffset = Clock.nextIndex(
										scrollOffset, lines.length * (smallScreen ? 2 : 1), false);
						}
					// 画滚动条
						y0 += lineHeight;
						// The header row is drawn above y0, so the scroll bar starts one row lower
						// and is one row shorter.
						height -= lineHeight;
						if (listRowCount < lines.length * (smallScreen ? 2 : 1)) {
							// 画分割线
							Clock.graphics.setColor(0x254a);
							Clock.graphics.drawRect(x0, y0, 2, height);
							Clock.graphics.setColor(0xb607d);
							Clock.graphics.fillRect(x0+1, y0, 1, height);
							Clock.graphics.setColor(0x49f9fa);
							Clock.graphics.fillRect(x0+1, y0+scrollOffset*height/(lines.length * (smallScreen ? 2 : 1)),
									1, listRowCount*height/(lines.length * (smallScreen ? 2 : 1)));
						}
						Clock.graphics.setColor(0);
						if (smallScreen) {
						// 表头：排名
						int rankingX = Clock.screenWidth == 128 ? 15 : 20;
						// Score column x for known widths; other widths centre it between 40 and
						// the right edge, for example 320 gives 40 + 140 = 180.
						int scoreX =  Clock.screenWidth == 240? 120 : Clock.screenWidth == 176 ? 100 : Clock.screenWidth == 208 ? 110 : Clock.screenWidth == 128? 64 : 40+(Clock.screenWidth-40)/2;
					GameData.drawText(Clock.graphics, 
							"排名", rankingX, y0 - lineHeight, 17, 0x000000, 0xFFFFFF);
					// 表头：分数
					GameData.drawText(Clock.graphics, 
							"分数", scoreX, y0 - lineHeight, 17, 0x000000, 0xFFFFFF);
					// 内容显示
					for (int i=(scrollOffset); i<(scrollOffset+listRowCount) 
						&& i<(lines.length << 1); i++) {
							// Each record is "score|nick". Row i belongs to record i/2: even rows
							// show rank and score, odd rows show the nick. Row 5 is the nick line
							// of the 3rd record.
							int pos = lines[i/2].indexOf("|");
							
		                    if(i%2==0)
		                    {
		                    	// When there is no '|' or it is the first character (pos ≤ 0), the
		                    	// whole record is printed after its rank.
		                    	if(pos <= 0)
		                                GameData.drawText(Clock.graphics, 
		                                		(i/2+1) + "." + lines[i/2].substring(0, lines[i/2].length()),
		                                		10, y0, 20, 0x000000, 0xFFFFFF);
		                    	else
		                    	{
		                            GameData.drawText(Clock.graphics, (i/2+1) + "",
		                            		rankingX, y0, 17, 0x000000, 0xFFFFFF);
		                            GameData.drawText(Clock.graphics, 
		            						lines[i/2].substring(0, pos), scoreX, y0, 17, 0x000000, 0xFFFFFF);
                        		}
                    	}
                		else
                		{
                			GameData.drawText(Clock.graphics, 
            						"QQ:" + lines[i/2].substring(pos+1, lines[i/2].length()), 
            						rankingX, y0, 20, 0x000000, 0xFFFFFF);		
                		}
                        y0 += lineHeight;
					}
						}
						else {
					// 大屏幕每条记录占一行：名次、分数、QQ昵称
					int scoreX =  Clock.screenWidth == 240? 120 : Clock.screenWidth == 176 ? 100 : Clock.screenWidth == 208 ? 110 : Clock.screenWidth == 128? 64 : 40+(Clock.screenWidth-40)/2;
					// Gap around the score column. The score is right-aligned at scoreX-gap
					// (anchor 24, RIGHT|TOP) and the nick is left-aligned at scoreX+gap (anchor
					// 20, LEFT|TOP): 15 px at 240 wide, 10 at 176, otherwise 5.
					int gap;
					if (Clock.screenWidth == 240)
						gap = 15;
					else if (Clock.screenWidth == 176)
						gap = 10;
					else
						gap = 5;
					GameData.drawText(Clock.graphics, 
							"排名", 20, y0 - lineHeight, 17, 0x000000, 0xFFFFFF);
					GameData.drawText(Clock.graphics, 
							"分数", scoreX - gap, y0 - lineHeight, 24, 0x000000, 0xFFFFFF);
					GameData.drawText(Clock.graphics, 
							"QQ昵称", scoreX + gap, y0 - lineHeight, 20, 0x000000, 0xFFFFFF);
					for (int i=scrollOffset; i<scrollOffset+listRowCount 
						&& i<lines.length; i++) {
							int pos = lines[i].indexOf("|");
							if (pos <= 0)
								GameData.drawText(Clock.graphics, 
										(i+1) + "." + lines[i].substring(0, lines[i].length()),
										10, y0, 20, 0x000000, 0xFFFFFF);
							else
							{
								GameData.drawText(Clock.graphics, (i+1) + "",
										20, y0, 17, 0x000000, 0xFFFFFF);
								GameData.drawText(Clock.graphics, 
										lines[i].substring(0, pos), scoreX - gap, y0, 24, 0x000000, 0xFFFFFF);
								String nick = lines[i].substring(pos+1, lines[i].length());
								// 昵称过长时截断
								if (Clock.font.stringWidth(nick) > 100)
									nick = nick.substring(0, 4) + "...";
								GameData.drawText(Clock.graphics, 
										nick, scoreX + gap, y0, 20, 0x000000, 0xFFFFFF);
							}
							y0 += lineHeight;
					}
						}
					}
					break;
				case 3:
					drawList(Clock.screenWidth >> 1, 55, 
							Clock.screenWidth-10, Clock.screenHeight - 55, 17, 0xffffff, 0xffffff);
					break;
				}
		
				// The soft keys are active once loading has finished (view mode 2 or 3).
				if (viewMode > 1) {
					// 设置菜单项
					menu.setLeftCommand("QQ社区");
					menu.setRightCommand("返回");
				
					if (Clock.isKeyPressed(0x8000)) {
						host.openCommunity();
					}
					else if (Clock.isKeyPressed(0x10000))
					{
						// subState picks the back target: 0 returns to the previous menu, 1
						// returns to the game. onCancel sets it back to 0.
						if (subState == 0)
							menu.back();
						else if (subState == 1)
							menu.backToGame();
					}
				}
			}
			break;
		case 0xea61: { // 显示挑战赛
				// 初始化背景
			GameData.drawBackground(g);
			// Counts frames painted in this view.
			Clock.paintCount++;
		
			switch (state) {
			case 0: // 显示当前结果，询问是否上传
					GameData.drawSoftKeys(g, -1, 1);
				
					menu.setLeftCommand("上传");
					// Left uploads. Right skips the upload and opens the challenge list, and after
					// a win it takes pkExp back out of exp.
					if (Clock.isKeyPressed(0x8000))
						setState(4, "正在上传...");
					else if (Clock.isKeyPressed(0x10000))
					{
						// 显示对手列表
						enterMode(challengeMode, 1);
							if (GameData.raceResult == 1)
								exp -= pkExp;
					}		
				break;
			case 1: // 正在上传
				g.setColor(0x339999);
				g.fillRect(0, 60, Clock.screenWidth, 130);
				GameData.drawText(g, "正在上传...", 
						Clock.screenWidth / 2, 40, 17, 0, GameData.textBorderColor);
			
				// State 1 lasts one painted frame. This line moves to state 2 with the failure
				// text, and the retry screen stays until an upload reply moves the state to 3.
				setState(2, "积分上传失败！");
				break;
			case 2: // 上传失败
				g.setColor(0x339999);
				g.fillRect(0, 60, Clock.screenWidth, 130);
				GameData.drawText(g, statusText, 
						Clock.screenWidth / 2, 100, 17, 0, GameData.textBorderColor);
			
				menu.setLeftCommand("重新上传");
				menu.setRightCommand("取消上传");
			
				if (Clock.isKeyPressed(0x8000))
					setState(4, "正在上传...");
				else if (Clock.isKeyPressed(0x10000))
					menu.cancelUpload();
				break;
			case 3: // 成绩上传成功
					GameData.drawSoftKeys(g, -1, 1);
			
					menu.setLeftCommand("QQ社区");
				
				// Keys are ignored while the reward dialog is open.
				if (!GameData.showDialog) {
					if (Clock.isKeyPressed(0x8000)) {
						host.enterMBox();
						// 如果数据记录被刷新，则显示信息
						if (GameData.showDialog){
						DialogText.setVisible(true);}
					}
					else if (Clock.isKeyPressed(0x10000)) {
						Camera.busy = 1;
						// Right asks for fresh user data with pendingUserAction 3. onResponse
						// answers it by showing opponent info through challenge(selectedIndex, 1).
						host.mbox.requestData(1001);
						pendingUserAction = 3;
						// 如果数据记录被刷新，则显示信息
						if (GameData.showDialog) {
							DialogText.setVisible(true);
						}
					}
				}
				break;
			}
			
			// 显示消息
			if (GameData.showDialog) {
				
				// The dialog is drawn on top of whichever upload state was painted above.
				DialogText.paint(g, Clock.dialogFlag);
				DialogText.update();
			}
			break;
		}
		case 0xea65: { // 放弃挑战
				menu.paintBackground();
				Clock.graphics.setColor(0);
				// Give-up flow, driven by giveUp and by onResponse task 0xb: 0 connecting, 1
				// success, 2 failure.
				switch (giveupState) {
				case 0: // 正在连接服务器
					GameData.drawText(Clock.graphics, 
							"正在连接服务器", Clock.screenWidth/2, Clock.screenHeight/2, 1, 0, GameData.textBorderColor);
					break;
				case 1: // 放弃成功
					host.drawLoading();
					GameData.drawText(Clock.graphics, 
							"放弃成功", Clock.screenWidth/2, Clock.screenHeight/2, 17, 0, GameData.textBorderColor);
					menu.setLeftCommand("继续挑战");
					if (Clock.isKeyPressed(0x8000))
						challenge(selectedIndex, 0);
					break;
				case 2: // 放弃失败
					GameData.drawText(Clock.graphics, 
							"放弃失败", Clock.screenWidth/2, Clock.screenHeight/2, 17, 0, GameData.textBorderColor);
					menu.setLeftCommand("重试");
					menu.setRightCommand("返回");
					if (Clock.isKeyPressed(0x8000))
						giveUp(0);
					else if (Clock.isKeyPressed(0x10000))
						enterMode(challengeMode, 1);
					break;
				}
				break;
			}
		} // end switch
	}
	/**
	 * Selection 0 asks Clock for state 3. Selection 1 asks for state 12 and sets backFromPk. Both
	 * re-enable input and set stateChanged so the switch happens.
	 */
	public final void onChoice(int selection) {
		host.enterMBox();
		if (selection == 0){
			Clock.nextState = 3;
			onComplete(true);
			Clock.stateChanged = true;
	    }
        if (selection == 1){
  			Clock.nextState = 12;
  			GameData.backFromPk = true;
  			onComplete(true);
  			Clock.stateChanged = true;
          }
	}
	
	/**
	 * Cancelling keeps input off and returns to the ranking view with its back key set to the
	 * menu.
	 */
	public final void onCancel(int tipId) {
		onComplete(false);
		subState = 0;
		this.menu.showView(0xea60);
		}

	/**
	 * 进入年度排行榜
	 */
	public final void startLogin() {
		// Input stays off until onResponse or onComplete turns it on again.
		menu.setInputEnabled(false);
		if (host.mbox.isLogin()) {
		// Logged in: load mode 5. Not logged in: start mbox login and show the login gate view,
		// which loads mode 1 once login is done.
		enterMode(5, 0);
		host.setTask(7);
		}
		else {
		host.mbox.startMBox(1, 0x11);
		menu.showView(0xea62);
		}
	}
	
	/**
	 * Reads one small number from the bytes of a dataKey string. Bytes come from getBytes() in the
	 * platform default encoding and are signed. Positions 0 to 3 return that byte; 4 returns
	 * data[4]*100 + data[5], so bytes 3 and 25 give 325; 5 to 9 repeat data[0] to data[4]; 10
	 * returns data[6].
	 */
	public static int getDataByte(String dataKey, int pos) {
		// A null or empty key gives 0, and so does any unlisted position.
		if (dataKey == null)
			return 0;
		
		if (dataKey.length() == 0)
			return 0;
		
		int result = 0;
		try {
			byte[] data = dataKey.getBytes();
			switch (pos) {
				case 0:
				case 1:
				case 2:
				case 3:
					result = data[pos];
					break;
				case 4:
					result = data[4] * 100 + data[5];
					break;
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					result = data[pos - 5];
					break;
				case 10:
					result = data[6];
					break;
			}
		} catch (Exception e) {			
			// A key too short for the position throws before result is set, so the method returns
			// 0.
			e.printStackTrace();
		}
		return result;
				
	}
	
	/** 进入本地对手列表*/
	public final void restart() {
		menu.setInputEnabled(false);
		enterMode(0, 0);
		host.setTask(7);
	}
	/** 进入对手列表*/
	private void enterMode(int mode, int newLoadState) {
		this.menu.showView(0xea63);
		this.loadState = newLoadState;
		challengeMode = mode;
		switch (loadState) {
		case 0: // 请求列表		
			menu.setInputEnabled(false);
			Camera.busy = 1;
			
			// 年度排行或未获取用户信息时，先请求用户信息
			if (challengeMode == 5 || host.userInfo == null) {
				pendingUserAction = 0;
				if (challengeMode == 5)
					pendingUserAction = 2;
				host.mbox.requestData(1001);
			}
			else
			if (challengeMode != 0) // 网络对手
				host.mbox.requestPlayerInfo(challengeMode, 10, 1);
			else
				enterMode(challengeMode, 1);
			host.setTask(7);
			break;
		case 1: // 显示列表
		{
			
			// playersInfo is refreshed from mbox even in mode 0, and this loop reads its length.
			host.playersInfo = host.mbox.getPlayersInfo();
			
			for (int i=0;i<host.playersInfo.length;i++)
			{
				for(int j=0;j<5;j++)
				{
					System.out.print("："+getDataByte(host.playersInfo[i].dataKey, j));
				}
				System.out.println("\n");
				System.out.println("玩家数据--------------------------------------------");
			}
			
			
			listView.reset(0);
			// 设置列表位置
			listView.x = (Clock.screenWidth-240)/2;
			listView.y = listTop;
			listView.width = Clock.screenWidth;
			// Row count comes from the 16 presets in mode 0, otherwise from the fetched players.
			listView.setup(challengeMode == 0 ? presetOpponents.length : host.playersInfo.length, 2);
			
			System.out.println("needClearOpp========================" + needClearOpp);
			
			// In game mode 4 a fresh entry clears all ticks. Coming back from the opponent panel
			// sets needClearOpp false, so the five picks survive; the flag is then set true again
			// for the next entry.
			if (GameData.gameMode == 4 && needClearOpp) {
				if (challengeMode != 0) {
					this.selectedFlags = new boolean[host.playersInfo.length];
					this.selectedOpponents = new PlayerInfo[host.playersInfo.length];
				}
				else {
					this.selectedFlags = new boolean[presetOpponents.length];
					// Room for 16 rows, as many as presetOpponents holds.
					this.selectedPresets = new String[16][];
				}
				selectedCount = 0;
			}
			needClearOpp = true;
			// 设置字体高度				
			listView.fontHeight = 10;
			// 设置菜单显示数量
			listView.visibleCount = 4;
	    
			// 设置列表长度
			listView.count = challengeMode == 0 ? presetOpponents.length : host.playersInfo.length;
			listView.setColumn(0, 22);
			listView.setColumn(1, 78);
			// 设置当前列表项
			listView.select(0);
			break; }
		case 2: // 显示获取列表出错
			break;
		}
	}
	
    /** 向服务器发起挑战请求，并根据服务器返回值，进入相应的界面*/
	public final void challenge(int playerIndex, int action) {
		// Shows the opponent panel. Action 0 also sends a join request for the chosen player, and
		// its reply (task 10) leads to action 1, 2 or 3. Actions 1 to 3 only set what the panel
		// draws.
		this.menu.showView(0xea64);
		this.challengeState = action;
		switch (challengeState) {
		case 0: // 正在连接服务器
			Camera.busy = 1;
	        System.out.println(" 挑战了=========="+host.playersInfo[playerIndex].dataValue);
			menu.setInputEnabled(false);
			host.mbox.joinChallenge(host.playersInfo[playerIndex].uid, host.playersInfo[playerIndex].dataValue, host.playersInfo[playerIndex].score);
			break;
		}
	}
	
	/**
	 * 向服务器发起放弃挑战请求
	 */
	private void giveUp(int action) {
		this.menu.showView(0xea65);
		// 获取对手挑战信息
		this.host.oppUserInfo =  this.host.mbox.getOppUserInfo();
		this.giveupState = action;
		switch (giveupState) {
		case 0: // 正在连接服务器
			menu.setInputEnabled(false);
			Camera.busy = 1;
			host.mbox.giveupChallenge(host.oppUserInfo.uid);
			break;
		}
	}
	
	/** 对手列表界面 */
	 private void paintRanking(Graphics g) {
		 menu.paintBackground();
		 
		// Mode 5 draws its own panel header; the other modes show the marquee with level, nick and
		// score, plus the mode tabs.
		if (challengeMode == 5)
		{
			GameData.drawPanel(g, Clock.centerX-50, 27, 100);
			GameData.drawHeader(g, 2, Clock.centerX, 0, true, false);
			GameData.drawFrame(g,Clock.centerX, 42, 92);
			g.drawImage(GameData.uiImages.getImage(15),Clock.centerX, 42, Graphics.BOTTOM | Graphics.HCENTER);
		}
		else
		{
			GameData.uiImages.getImage(12);
			g.drawImage(GameData.uiImages.image, Clock.centerX, 10, Graphics.TOP | Graphics.HCENTER);
			// 显示玩家信息
			if(host.userInfo != null)
			{
				drawMarquee(
						"[Lv." + level + "] " + host.userInfo.nickName + " " 
							+ host.userInfo.score + "分", scrollStartX, 16, 110, 20);
			}	
			menu.drawTabs(challengeMode);
		}
		// 显示菜单
		GameData.drawSoftKeys(g, GameData.gameMode == 4 && selectedCount < 5 ? -1 : (GameData.gameMode == 4 ? 4 : 0), 2);
		
		switch (loadState) {
		case 0: // 正在获取信息
			GameData.drawText(Clock.graphics, 
					"数据获取中", Clock.screenWidth/2, Clock.screenHeight/2, 17, 0, GameData.textBorderColor);
			host.drawLoading();
			break;
		case 1: // 显示列表
		{
			//绘制列表
			int y0 = listTop - 1;
			// Draws four row frames. Image 7 holds two halves stacked: the top half for the
			// highlighted row (selected minus top) and the bottom half for the others.
			for (int i=0; i<4;i++) {
							
				//获取底框图片
				GameData.uiImages.getImage(7);
				// 绘制选项的头像底框
				Clock.graphics.drawRegion(GameData.uiImages.image, 
						0, listView.selected-listView.top == i ?  0 : GameData.uiImages.image.getHeight()/2, 
								GameData.uiImages.image.getWidth(), 
								GameData.uiImages.image.getHeight()/2, 
								0, Clock.screenWidth >> 1, 
								y0, 17);		
								y0 += GameData.uiImages.image.getHeight()/2+1;
								}
			// An empty network list shows "no data". Mode 0 always has its 16 presets.
			if (listView.count == 0 && challengeMode != 0)
				GameData.drawText(Clock.graphics, 
						"暂无数据", Clock.screenWidth/2, listTop, 17, 0, GameData.textBorderColor);
			else
				listView.paint();
				// 绘制箭头
					// 动画转换计时
					animFrame++;
					// The mask keeps animFrame in 0..3. The arrows bob using frameCount/3 % 4
					// instead.
					animFrame &= 3;
					
					// 上箭头
					if (listView.top > 0) {
						//绘制向上的箭头
						GameData.arrowImages.getImage(28);
						Clock.graphics.drawImage(GameData.arrowImages.image, 
								Clock.screenWidth/2, listTop - 2 -
							GameData.arrowOffsets[(Clock.frameCount/3) % 4] , 
							Graphics.BOTTOM|Graphics.HCENTER);
					}
						// 下箭头
					if (listView.top + listView.visibleCount < listView.count) {
						//绘制向下的箭头，182为列表高度
						GameData.arrowImages.getImage(28);
						Clock.graphics.drawRegion(GameData.arrowImages.image,
							0, 0, GameData.arrowImages.image.getWidth(),
							GameData.arrowImages.image.getHeight(), Sprite.TRANS_ROT180, 
							Clock.screenWidth/2, listTop + 182 + 
								GameData.arrowOffsets[(Clock.frameCount / 3) % 4],
								Graphics.TOP | Graphics.HCENTER);
					}
					
						GameData.drawText(Clock.graphics, 
								"按5键选择对手" + 
								(GameData.gameMode == 4 ? "：" + selectedCount + "/5" : "")
								, Clock.screenWidth/2, Clock.screenHeight-40, 17, 0xffff66, 0x3399);
										
				if (Clock.isKeyPressed(0x8000)) {
							// Game mode 3 challenges the highlighted player. Local presets use
							// action 1 and go straight to the info panel; network players use
							// action 0, which sends a server request.
							if (GameData.gameMode == 3)
							{
								// 获取对手在列表中的下标
								this.selectedIndex = listView.selected;
								// 开始挑战
								if (this.selectedIndex >= 0)
									challenge(selectedIndex, challengeMode == 0 ? 1 : 0);
								lastMode = challengeMode;
							}
							else if (GameData.gameMode == 4 && selectedCount == 5)
							{
								// With exactly five ticked, the ticked rows are copied in list
								// order into slots 0..4. paintOpponent reads those slots on the
								// following frames.
								challenge(selectedIndex, 1);
								int i = 0;
								for (int j=0; j<(challengeMode == 0 ? presetOpponents.length : selectedFlags.length); j++)
									if (selectedFlags[j])
									{
										if (challengeMode == 0)
										selectedPresets[i] = presetOpponents[j];
										else
										selectedOpponents[i] = host.playersInfo[j];
										i++;
									}
								lastSelectedMode = challengeMode;
							}
					}
				else if (Clock.isKeyPressed(0x10000)) {
					//列表返回主界面
					if (GameData.gameMode == 3)
						this.menu.back();
					else
					Clock.changeState(11);
					}
				else
					if (Clock.isKeyPressed(0x404)) {
						// 移动选中项
						listView.selected = Clock.prevIndex(listView.selected, listView.count, false);
						listView.updateScroll();
					}
					else
						if (Clock.isKeyPressed(0x900)) {
							// 移动选中项
							listView.selected = Clock.nextIndex(listView.selected, listView.count, false);
							listView.updateScroll();
						}
					else if (Clock.isKeyPressed(0x4020)) {
						if (GameData.gameMode == 3)
						{
							// 获取对手在列表中的下标
							this.selectedIndex = listView.selected;
							// 开始挑战
							if (this.selectedIndex >= 0)
								challenge(selectedIndex, challengeMode == 0 ? 1 : 0);
							lastMode = challengeMode;
						}
						else if (GameData.gameMode == 4)
						{
							if (selectedCount < 5 || this.selectedFlags[listView.selected])
							{
								if (this.selectedFlags[listView.selected])
									selectedCount--;
								else
									selectedCount++;
								this.selectedFlags[listView.selected] = !this.selectedFlags[listView.selected];
								}
							System.out.println("已经选择对手数量："+selectedCount);
							
						}
						
					}
					else
						if (Clock.isKeyPressed(0x40000))
						{
							
						}
			}
			break;
		case 2: // 获取数据异常
			// 绘制错误提示
			GameData.drawText(Clock.graphics, 
					"获取数据异常！", Clock.screenWidth/2, Clock.screenHeight/2, 17, 0, GameData.textBorderColor);
			if (Clock.isKeyPressed(0x8000))
				enterMode(challengeMode, 0);
			else if (Clock.isKeyPressed(0x10000)) {
				menu.back();
			}
			break;
		}
		// Left/right tabs reload the list and are ignored while loading. Next counts over 6 and
		// turns 5 into 0, so the tabs only cycle through modes 0–4; mode 5 is reached only through
		// startLogin.
		if (Clock.isKeyPressed(0x1010) && loadState != 0) {
			challengeMode = Clock.prevIndex(challengeMode, 5, true);
			enterMode(challengeMode, 0);
		}
		else if (Clock.isKeyPressed(0x2040) && loadState != 0) {
			challengeMode = Clock.nextIndex(challengeMode, 6, true);
			if (challengeMode == 5)
				challengeMode = 0;
			enterMode(challengeMode, 0);
		}
	}

	public final void onResponse(int taskType, ResponseInfo info) {
		// Input is turned on first; branches that send a new request turn it off again.
		this.menu.setInputEnabled(true);
		switch (taskType) {
		case 7: { // 请求玩家信息
				int errCode = info.getCode();
				if (errCode == 0) { // 成功
					host.userInfo = host.mbox.getUserInfo();
					// Entry mode 0 leaves for Clock state 3. Otherwise pendingUserAction picks the
					// next step: 1 shows the list, 2 changes state, 3 shows opponent info, and
					// anything else (0 included) reloads the list.
					if (GameData.entryMode == 0)
						Clock.changeState(3);
					else
					if (pendingUserAction == 1)
						enterMode(challengeMode, 1);
					else if (pendingUserAction == 2)
						Clock.changeState(0x12);
					else if (pendingUserAction == 3) {
						System.out.println("qqnet.userInfo.score====================== " + host.userInfo.score );
						challenge(selectedIndex, 1);
					}
					else {
						menu.setInputEnabled(false);
						enterMode(challengeMode, 0);
					}
					// The level is refreshed after the calls above, so the screen they open first
					// paints with the old level. In entry mode 0 the refresh still runs after the
					// state change.
					level = getDataByte(host.userInfo.dataKey, 10);
					// exp is raised to at least the stored level's threshold 100*2^level, and the
					// level is then worked out again from exp. Stored level 3 with exp 500 gives
					// exp 800 and level 3; with exp 2000, the level becomes 4.
					if (exp < 100 * (2 << level - 1))
						exp  = 100 * (2 << level - 1);
					level = levelFromScore(exp);
					GameData.infoTexts[2] = "网战等级：" + level;
					System.out.println("用户PK经验：" + exp + ",等级：" + level);
				}
				else {
					if (GameData.entryMode == 0) {
						Clock.changeState(3);
						break;
					}
					// 显示错误
					enterMode(challengeMode, 2);
				}
			break;
		}
		case 8: { // 请求对手信息
				int errCode = info.getCode();
				if (errCode == 0) {
					host.oppUserInfo = host.mbox.getOppUserInfo();
					oppLevel = getDataByte(host.oppUserInfo.dataKey, 10);
					System.out.println("对手PK经验：" + exp + ",等级：" + level);
					// pendingOppAction 0 shows the opponent info (action 1) and 1 shows the
					// already-challenging screen (action 3). Other values change nothing here; a
					// failed request shows the error.
					if (this.pendingOppAction == 0)
						challenge(selectedIndex, 1);
					else if (this.pendingOppAction == 1)
						challenge(selectedIndex, 3);
				}
				else
					challenge(selectedIndex, 2);
			break;
		}
		case 9: { // 列表显示
			int errCode = info.getCode();
			if (GameData.entryMode == 0) {
				Clock.changeState(3);
				break;
			}
			if (errCode == 0) {
				host.playersInfo = host.mbox.getPlayersInfo();
				// 排行榜显示
				enterMode(challengeMode, 1);
			}
			else 
				// 显示错误
				enterMode(challengeMode, 2);
			break;
		}
		case 10: {
				// 加载用户信息
				int errCode = info.getCode();
				// Join result: code 0 fetches opponent data for the info panel, -1 fetches it for
				// the already-challenging panel, and any other code shows the challenge error.
				if (errCode == 0) {
					// 请求对象信息
					this.pendingOppAction = 0;
					host.mbox.requestData(1002);
				}
				else if (errCode == -1) {
					// 请求对象信息
					this.pendingOppAction = 1;
					host.mbox.requestData(1002);
				}
				else 
					challenge(selectedIndex, 2);
			break;
		}
		case 0xb: { // 通知放弃操作结果
				int ret = info.getCode();
				if (ret == 0) // 成功
					giveUp(1);
				else
					giveUp(2);
			break;
			}
		}
	}
	  
	/**
	 * Draws one cell of the list; only action 0 draws anything. Column 0 holds the head image and
	 * column 1 the text. For network lists, an index beyond the fetched players draws nothing.
	 */
	public final void drawListItem(int x, int y, int width, int height, int index, int column, int action)
	{
		if (challengeMode != 0)
		{
			if (host.playersInfo == null)
				return;
			if (index >= host.playersInfo.length)
				return;
		}
		switch (action)
		{
		case 0:
			// 绘制头像
			if (column == 0)
			{
				if (GameData.headImages == null)
					try {
						// The head sprite sheet is loaded once, on first use, and then kept in
						// GameData.
						GameData.headImages = new SpriteSheet(
								"head", 6, 6);
					} catch (Exception e) {
						e.printStackTrace();
					}
				// The head index comes from preset column 3 or from dataKey byte 1. Anchor 6 is
				// LEFT|VCENTER, centred 20 px below the cell top.
				if (challengeMode == 0)
					Clock.graphics.drawImage(GameData.headImages.getImage(Integer.parseInt(presetOpponents[index][3])), x, y + 20, 6);
				else if (host.playersInfo != null)
					Clock.graphics.drawImage(GameData.headImages.getImage(getDataByte(host.playersInfo[index].dataKey, 1)), x, y + 20, 6);
			}
			if (column == 1)
			{
				String str = null;
				if (challengeMode == 0)
				{
					str=presetOpponents[index][0] + "（" + presetOpponents[index][1] +"）";
					// Preset column 6 "1", or dataKey byte 3 equal to 1, puts icon 17 just after
					// the name.
					if (presetOpponents[index][6].equals("1"))
					{
						GameData.uiImages.getImage(17);
						Clock.graphics.drawImage(GameData.uiImages.image, x + Clock.font.stringWidth(str) + 2, y - 3, 20);
					}
				}
				else 
				{ 
					str=host.playersInfo[index].nickName+(host.playersInfo[index].sex == 1 ? "（女）" : "（男）");
					// Cuts the nick to four characters when the name text plus 55 px would not fit
					// in the cell.
					if (Clock.font.stringWidth(str) + 55 > width)
						str = host.playersInfo[index].nickName.substring(0, 4) + "..." + (host.playersInfo[index].sex == 1 ? "（女）" : "（男）");
					if (getDataByte(host.playersInfo[index].dataKey, 3) == 1)
					{
						GameData.uiImages.getImage(17);
						Clock.graphics.drawImage(GameData.uiImages.image, x + Clock.font.stringWidth(str) + 2, y - 3, 20);
					}
				}
				GameData.drawText(Clock.graphics, str, x, y+1, 20, 0xff9900, 0x3333);
				//显示赛道和分数
				if (GameData.gameMode == 3)
				{
					// Game mode 3 shows the map name (preset column 2 or dataKey byte 0) and the
					// score right-aligned at the cell edge.
					if (challengeMode == 0)
					{
						//赛道
						GameData.drawText(Clock.graphics, DialogText.mapNames[Integer.parseInt(presetOpponents[index][2])], x, y + 23, 20, 0xff0000, 0xffffff);
						//分数
						GameData.drawText(Clock.graphics, Integer.parseInt(presetOpponents[index][4])+"分", x + width-2, y + 23, 24, 0xff0000, 0xffffff);
					}
					else if (host.playersInfo != null)
					{
						//赛道
						GameData.drawText(Clock.graphics, DialogText.mapNames[getDataByte(host.playersInfo[index].dataKey, 0)], x, y + 23, 20, 0xff0000, 0xffffff);
						//分数
						GameData.drawText(Clock.graphics, host.playersInfo[index].score+"分", x + width-2, y + 23, 24, 0xff0000, 0xffffff);
					}
				}
				else if (GameData.gameMode == 4)
				{
					if (challengeMode == 0)
					{ 
						//分数
						GameData.drawText(Clock.graphics, Integer.parseInt(presetOpponents[index][4])+"分", x, y + 23, 20, 0xff0000, 0xffffff);
						// Game mode 4 shows the tick box: image 11 when ticked, 10 when not,
						// anchored RIGHT|BOTTOM (40) at the cell's corner.
						GameData.uiImages.getImage(selectedFlags[index] ? 11 : 10);
						Clock.graphics.drawImage(GameData.uiImages.image, x+width, y+height, 40);
					}
					else if (host.playersInfo != null)
					{
						GameData.drawText(Clock.graphics, host.playersInfo[index].score+"分", x, y + 23, 20, 0xff0000, 0xffffff);
						GameData.uiImages.getImage(selectedFlags[index] ? 11 : 10);
						Clock.graphics.drawImage(GameData.uiImages.image, x+width, y+height, 40);
					}
				}
			}
			break;
		}
	}	
		/**
		 * Five preset rows copied from presetOpponents in ticked order, for local game mode 4.
		 */
		public static String [][]selectedPresets;
	 /**
	  * Opponent panel, driven by challengeState: 0 connecting, 1 opponent details with
	  * start/change buttons, 2 challenge error, 3 a challenge already running.
	  */
	 private void paintOpponent(Graphics g)
	    {
		 menu.paintBackground();
	      //显示背景
		 GameData.uiImages.getImage(12);
	      g.drawImage(GameData.uiImages.image, Clock.centerX, 10, Graphics.TOP | Graphics.HCENTER);
		  	//显示角色信息
	    	if(host.userInfo != null)
			{
				drawMarquee("[Lv." + level + "] " + host.userInfo.nickName + " " 
				+ host.userInfo.score + "分", scrollStartX, 16, 110, 20);
			}	
	      //显示提示
	      Clock.graphics.drawImage(GameData.uiImages.getImage(6), Clock.centerX, GameData.panelTop, 17);
	      GameData.drawText(Clock.graphics, "对手信息", Clock.centerX, GameData.panelTop + 4, 
	      17, 0xcccccc, 0x6699);
	      //挑战阶段
	      switch (challengeState) {
	      case 0: // 正在连接服务器
					host.drawLoading();
					GameData.drawText(Clock.graphics, 
							"正在连接服务器", Clock.screenWidth/2, Clock.screenHeight/2, 17, 0, GameData.textBorderColor);
					break;
			  case 1: // 显示对手信息
			      GameData.drawSoftKeys(g, 0, 2);
			      g.setColor(0x339999);
			      
			      DialogText.drawBox(g, GameData.panelTop + 40, Clock.screenWidth-8, 130);
			      if (GameData.gameMode == 3)
			      {
			      if (challengeMode == 0)
			      {
			    	  // Preset details read column 5 as the level, 4 as the score, 3 as the
			    	  // character, 2 as the map and 6 as the nitro flag.
			    	  GameData.drawText(g, 
						  "[Lv." + Integer.parseInt(presetOpponents[selectedIndex][5]) + "] " 
					  		+ presetOpponents[selectedIndex][0] + "（" 
					  		+ presetOpponents[selectedIndex][1] +"）"
					  		, 
					      		Clock.centerX, GameData.panelTop + 45, 
					      		17, 0xff9900, 0x3333);
			    	  GameData.drawText(g, 
			    		"分数：" + presetOpponents[selectedIndex][4], Clock.centerX-70, 
			    			GameData.panelTop + 45 + 22, 20, 0xff9900, 0x3333);
				      GameData.drawText(g, 
				    		"角色：" + DialogText.characterNames[Integer.parseInt(presetOpponents[selectedIndex][3])], 
				    			Clock.centerX-70, GameData.panelTop + 45 + 42, 20, 0xff9900, 0x3333);
				      GameData.drawText(g, 
				    		"赛道：" + DialogText.mapNames[Integer.parseInt(presetOpponents[selectedIndex][2])], 
				    			Clock.centerX-70, GameData.panelTop + 45 + 62, 20, 0xff9900, 0x3333);
				      GameData.drawText(g, 
				    		"时间：未知 ", Clock.centerX-70, GameData.panelTop + 45 + 82, 20, 0xff9900, 0x3333);
				      
						  GameData.drawText(g, 
								  "氮气无限：" + (presetOpponents[selectedIndex][6].equals("1") ? "开启" : "未开启"), 
								  		Clock.centerX-70, GameData.panelTop + 45 + 102, 20, 0xff9900, 0x3333);
						  if (presetOpponents[selectedIndex][6].equals("1"))
						  {
								GameData.uiImages.getImage(17);
								g.drawImage(GameData.uiImages.image,  
							      Clock.centerX-70+Clock.font.stringWidth("氮气无限：开启") + 5, GameData.panelTop + 45 + 102 - 6, 20);	
						  }
			      }
				  else
				  {
					  GameData.drawText(g, 
							  "[Lv." + oppLevel + "] " + 
							  host.oppUserInfo.nickName + (host.oppUserInfo.sex == 1 ? "（女）" : "（男）")
							  , 
				      		Clock.centerX, GameData.panelTop + 45, 
				      		17, 0xff9900, 0x3333);
				      GameData.drawText(g, 
				    		"分数：" + host.oppUserInfo.score, Clock.centerX-70, 
				    			GameData.panelTop + 45 + 22, 20, 0xff9900, 0x3333);
				      GameData.drawText(g, 
				    		"角色：" + DialogText.characterNames[getDataByte(host.oppUserInfo.dataKey, 1)], 
				    			Clock.centerX-70, GameData.panelTop + 45 + 42, 20, 0xff9900, 0x3333);
				      GameData.drawText(g, 
				    		"赛道：" + DialogText.mapNames[getDataByte(host.oppUserInfo.dataKey, 0)], 
				    			Clock.centerX-70, GameData.panelTop + 45 + 62, 20, 0xff9900, 0x3333);
				      GameData.drawText(g, 
				    		"时间： ", Clock.centerX-70, GameData.panelTop + 45 + 82, 20, 0xff9900, 0x3333);
				      // dataKey byte 4 is multiplied by 50 before drawTime, so a value of 325 is
				      // passed as 16250.
				      GameData.drawTime(g, getDataByte(host.oppUserInfo.dataKey, 4)*50, Clock.centerX-70+Clock.font.stringWidth("时间：") + 5, GameData.panelTop + 45 + 80 + 7);
					  GameData.drawText(g, 
							"氮气无限： " + (getDataByte(host.oppUserInfo.dataKey, 3) == 1 ? "开启" : "未开启"), 
							    		Clock.centerX-70, GameData.panelTop + 45 + 102, 20, 0xff9900, 0x3333);
					if (getDataByte(host.oppUserInfo.dataKey, 3) == 1)
					{
						GameData.uiImages.getImage(17);
						g.drawImage(GameData.uiImages.image,  
							      Clock.centerX-70+Clock.font.stringWidth("氮气无限：开启") + 5, GameData.panelTop + 45 + 102 - 6, 20);
						 
					}
				  }
			      }
			      else if (GameData.gameMode == 4)
			      {
			    	 // Game mode 4 lists the five picked opponents, 24 px apart, each with score
			    	 // and head image.
			    	 for (int i=0; i<5; i++) 
			    	 {
			    		 if (challengeMode == 0)
			    		 {
			    			 
			    			 GameData.drawText(g,
			    					 selectedPresets[i][0] + "（" + selectedPresets[i][1] +"）", 
			    	      		5, GameData.panelTop + 45 + i*24, 20, 0xff9900, 0x3333);
			    			 GameData.drawText(g, 
			    	  				selectedPresets[i][4]+"分", Clock.screenWidth-5, GameData.panelTop + 45 + i*24, 24, 0xff0000, 0xffffff);
			    			 g.drawImage(GameData.uiImages.getImage(Integer.parseInt(selectedPresets[i][3])), Clock.centerX + 20, GameData.panelTop + 45+i*24, 17);
			    		 }
			    		 else
			    		 {
			    			 String str = selectedOpponents[i].nickName + "（" + (selectedOpponents[i].sex == 1 ? "女" : "男") +"）";
							if (Clock.font.stringWidth(str) > Clock.centerX)
								str = selectedOpponents[i].nickName.substring(0, 4) + "...（" + 
									(selectedOpponents[i].sex == 1 ? "女" : "男") + "）";
					    	 GameData.drawText(g,
					    	  str, 
					    	      		5, GameData.panelTop + 45 + i*24, 20, 0xff9900, 0x3333);
					    	 GameData.drawText(g, 
					    			 selectedOpponents[i].score+"分", Clock.screenWidth-5, GameData.panelTop + 45 + i*24, 24, 0xff0000, 0xffffff);
					    	 g.drawImage(GameData.uiImages.getImage(getDataByte(selectedOpponents[i].dataKey, 1)), Clock.centerX + 20, GameData.panelTop + 45+i*24, 17);
			    		 }
			    	 }
			      }
			      // 用于控制选项的坐标
			      for(int i=0; i<2; i++)
			      {
			        if(menuIndex == i)
						{
				  	GameData.drawCursor(g, GameData.panelTop + 180 + i*35 - 2, Clock.screenWidth);
				  } 
			        if (menuIndex == i)
						{
					// The highlighted button flashes: in 3 of every 7 frames it uses a shaded copy
					// of image 9.
					if ((Clock.frameCount)%7 < 3 )
							GameData.uiImages.getShadedImage(9, (byte)100);
					else
							GameData.uiImages.getImage(9);
						}
						else
					GameData.uiImages.getImage(8);
	
			        g.drawImage(GameData.uiImages.image, Clock.centerX, GameData.panelTop + 180 + i*35, 17);
						}
	      	GameData.drawText(g, "开始比赛", Clock.centerX, GameData.panelTop + 180 + 4, 
	      			17, 0xffffff, 0x660033);
		      		GameData.drawText(g, "更换对手", Clock.centerX, GameData.panelTop + 180 + 39, 
					17, 0xffffff, 0x660033);
	      	if (Clock.isKeyPressed(0x4020) || Clock.isKeyPressed(0x8000))
	      	{
	      		// Button 0 starts the race. Button 1, or the back key, returns to the list with
	      		// needClearOpp false, so ticks made in game mode 4 are kept.
	      		if (menuIndex == 0)
					menu.startRace();
				else
				{
					needClearOpp = false;
					enterMode(challengeMode, 1);
				}
			}
	        else if (Clock.isKeyPressed(0x10000))
	        {
	        	needClearOpp = false;
	        	enterMode(challengeMode, 1);
			} else if (Clock.isKeyPressed(0x404)) {
				// There are only two buttons, so up and down both just flip between them.
				menuIndex = (menuIndex == 0 ? 1 : 0);
			} else if (Clock.isKeyPressed(0x900)) {
				menuIndex = (menuIndex == 0 ? 1 : 0);
			}else if (Clock.isKeyPressed(0x40000))
			{
				
			}
			break;
			  case 2:
				  GameData.drawText(Clock.graphics, 
							"挑战异常！", Clock.screenWidth/2, Clock.screenHeight/2, 17, 0, GameData.textBorderColor);
					menu.setLeftCommand("重试");
					menu.setRightCommand("返回");
					if (Clock.isKeyPressed(0x8000))
						challenge(selectedIndex, 0);
					else if (Clock.isKeyPressed(0x10000))
						enterMode(challengeMode, 1);
					break;
	                case 3: // 已有进行中的挑战
					GameData.drawText(Clock.graphics, 
							"正在挑战其他选手，无法继续" + host.oppUserInfo.nickName, Clock.screenWidth/2, Clock.screenHeight/2, 17, 0, GameData.textBorderColor);
					menu.setLeftCommand("继续挑战");
					menu.setRightCommand("放弃");
					// With a challenge already running, the player can race it or give it up,
					// which goes to the give-up view.
					if (Clock.isKeyPressed(0x8000))
					{
						menu.startRace();
					}
					else if (Clock.isKeyPressed(0x10000))
						giveUp(0);
					break;
	    }
	}
	}
