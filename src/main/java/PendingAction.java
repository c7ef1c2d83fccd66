import javax.microedition.lcdui.Displayable;

/**
 * 记录确认选项(选择提示框)
 */
public final class PendingAction {
    private Midlet   midlet;

    private boolean  yesOrNo;
    private byte  yesResult;
    private byte  noResult;

    /**
     * Set by configure() and cleared by execute(), so each configure() produces one dialog.
     */
    private boolean  pending                  = false;
    private Displayable panelUI;

    private String   prompt;
    private String   content1;
    private String   content2;
    private String   yesLabel;
    private String   noLabel;
    private int   parallestNumber;
    private byte    outputType;

    /**
     * midlet:     主窗口类
     * panelUI:    当前的ui
     * prompt:     提示字符串
     * content1:   内容字符串1
     * content2:   内容字符串2
     * yesLabel:   [OK]选项提示
     * noLabel:    [CANCEL]选项提示
     * yesResult:  如果选中了"yes"，则为yes操作ID
     * noResult:   如果“否”，则为“否”操作ID
     * outputType: 确认后发放的奖励类型
     */
    public final void configure(Midlet midlet, Displayable panelUI, String prompt, String content1, String content2, String yesLabel, String noLabel, int parallest, byte yesResult, byte noResult, byte outputType) {
        this.midlet = midlet;
        this.panelUI = panelUI;
        this.prompt = prompt;
        this.content1 = content1;
        this.content2 = content2;
        this.yesLabel = yesLabel;
        this.noLabel = noLabel;
        // 传入的数值不使用，固定为20
        this.parallestNumber = 20;
        this.yesResult = yesResult;
        this.noResult = noResult;
        this.outputType = outputType;
        this.pending = true;
    }

    /**
     * 处理待执行的确认
     */
    public final void execute() {
        // Does nothing unless configure() has run since the last execute().
        if (pending) {
            yesOrNo = Billing.confirm(midlet, panelUI, prompt, content1, content2, yesLabel, noLabel, parallestNumber);
            if (yesOrNo) {
                // Rewards are applied only on "yes", before the state change. Types 0 and 1 both
                // set stateA, and only type 1 also calls saveGame.
                switch (outputType) {
                    case 0 :
                        GameConfig.stateA = 1;
                        break;
                    case 1 :
                        GameConfig.stateA = 1;
                        GameUtil.saveGame();
                        break;
                    case 2 :
                        GameConfig.honorPoints += 100000;
                        if (GameConfig.gameMode == 1) {
                            // Per-mode scores use modeOneSlot in mode 1 and modeThreeSlot + 3 in
                            // mode 3. Other modes change only the total.
                            GameConfig.modeScores[GameConfig.modeOneSlot] += 100000;
                        } else if (GameConfig.gameMode == 3) {
                            GameConfig.modeScores[GameConfig.modeThreeSlot + 3] += 100000;
                        }
                        Billing.report("01", 0);
                        break;
                    case 3 :
                        // The purchase is recorded on every "yes". The 50000 bonus is added only
                        // if stateA is already 1.
                        GameConfig.bonusPurchased = true;
                        if (GameConfig.stateA == 1) {
                            GameConfig.honorPoints += 50000;
                            if (GameConfig.gameMode == 1) {
                                GameConfig.modeScores[GameConfig.modeOneSlot] += 50000;
                            } else if (GameConfig.gameMode == 3) {
                                GameConfig.modeScores[GameConfig.modeThreeSlot + 3] += 50000;
                            }
                        }
                        Billing.report("05", 0);
                        break;
                    default :
                        break;
                }
            }
            if (yesOrNo) {
                applyOutcome(yesResult);
            } else {
                applyOutcome(noResult);
            }
            // Cleared after either answer, so the same prompt is not shown again.
            pending = false;
        }
    }

    /**
     * 根据结果切换游戏状态
     */
    private void applyOutcome(byte result) {
        // -1 and any value other than 9, 10 and 15 leave the game state unchanged.
        if (result == -1) {
            return;
        }
        switch (result) {
            case 9 :
                midlet.canvas.overlayEnabled = true;
                GameConfig.nextScreen = 9;
                GameConfig.switchingScreen = true;
                return;
            case 10 :
                // Coming from state 12, the resume flag and subState 4 are set and the menu overlay
                // is turned on.
                if (GameConfig.nextScreen == 12) {
                    GameConfig.resumeRequested = true;
                    midlet.canvas.overlayEnabled = true;
                    GameConfig.nextScreen = 10;
                    GameConfig.switchingScreen = true;
                    GameConfig.subState = 4;
                    return;
                }
                GameConfig.nextScreen = 10;
                GameConfig.switchingScreen = true;
                break;
            case 15 :
                midlet.canvas.overlayEnabled = false;
                GameConfig.nextScreen = 15;
                GameConfig.switchingScreen = true;
                // State 15 also clears running.
                GameConfig.gameRunning = false;
                return;
            default :
                break;
        }
    }
}
