/*
 * Holds the game's images and animations in static fields so any screen can draw them without
 * passing references around. Each load method fills one group of fields for a screen or mini-game
 * by calling Draw.loadImage with the field's current value and a resource path, or by building a
 * SpriteAnim from an .ani file. The matching release method sets that group back to null so the
 * memory can be reclaimed. Some fields, such as gameBgImage, blackNumberImage, manHeadImage and
 * shadeTileImage, are loaded by more than one group, so releasing one group also clears them for
 * any other group that loaded them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// 存放图片

public final class ImageAssets
{
    /**
     * Loaded by loadMenuImages together with the four numbered images below it.
     */
    public static Image bolisueilieImage;
    public static Image[] bolisuiImages;

    /**
     * Loads the base set used from the menu onward: UI frame pieces, damage numbers, flash frames
     * and the hit, hurt and appear animations. None of this class's release methods clear these
     * fields.
     */
    public static void loadMenuImages()
    {
        bolisueilieImage = Draw.loadImage(bolisueilieImage, "/bolisueilie.png");
        bolisuiImages = new Image[4];
        // File names count from 1 while the array counts from 0, so index 0 loads /bolisui1.png
        // and index 3 loads /bolisui4.png.
        for (byte i = 0; i < bolisuiImages.length; i++)
            bolisuiImages[i] = Draw.loadImage(bolisuiImages[i], "/bolisui"
                    + (i + 1) + ".png");
        borderImage = Draw.loadImage(borderImage, "/must/uitiao.png");
        cornerImage = Draw.loadImage(cornerImage, "/must/uicorner.png");
        buttonImage = Draw.loadImage(buttonImage, "/must/uibutton.png");
        buttonLabelsImage = Draw.loadImage(buttonLabelsImage, "/must/uibuttonwords.png");
        // shadeTileImage is loaded here and again by loadSmallGameImages; releaseSmallGameImages
        // leaves it set, so this copy survives that release.
        shadeTileImage = Draw.loadImage(shadeTileImage, "/must/shade.png");
        hurtNumberImage = Draw.loadImage(hurtNumberImage, "/must/hurtnumber.png");
        critNumberImage = Draw.loadImage(critNumberImage, "/must/critnumber.png");
        flashImages = new Image[2];
        // Same numbering as above: index 0 loads /must/flash1.png and index 1 loads
        // /must/flash2.png.
        for (byte i = 0; i < flashImages.length; i++)
            flashImages[i] = Draw.loadImage(flashImages[i], "/must/flash" + (i + 1) + ".png");
        // Each SpriteAnim constructor reads its .ani file and loads every image that file names.
        hit1Anim = new SpriteAnim("/must/hit1.ani");
        hit2Anim = new SpriteAnim("/must/hit2.ani");
        hit3Anim = new SpriteAnim("/must/hit3.ani");
        hurtAnim = new SpriteAnim("/must/hurt.ani");
        appearAnim = new SpriteAnim("/monster/appear.ani");
    }

    // 主菜单
    public static Image titleImage;

    public static Image titleImageFull;

    public static Image menuBackground;

    public static Image menuWordsImage;

    public static Image menuBaseImage;

    // 地图背景与滚动层
    public static Image backgroundImage;

    public static Image scrollLayerImage;

    // 边框、角、按钮、按钮文字、半透明遮罩
    public static Image borderImage;

    public static Image cornerImage;

    public static Image buttonImage;

    public static Image buttonLabelsImage;

    public static Image shadeTileImage;

    // 伤害数字、暴击数字、必杀闪光
    public static Image hurtNumberImage;

    public static Image critNumberImage;

    public static Image[] flashImages;

    // 打击、受伤、怪物出现/死亡动画
    public static SpriteAnim hit1Anim;

    public static SpriteAnim hit2Anim;

    public static SpriteAnim hit3Anim;

    public static SpriteAnim hurtAnim;

    public static SpriteAnim appearAnim;

    /**
     * The eleven numbered menu images and menuAnim are not loaded or cleared by any method of this
     * class.
     */
    public static Image menuImageFirst;

    public static Image menuImageSecond;

    public static Image menuImageThird;

    public static Image menuImageFourth;

    public static Image menuImageFifth;

    public static Image menuImageSixth;

    public static Image menuImageSeventh;

    public static Image menuImageEighth;

    public static Image menuImageNinth;

    public static Image menuImageTenth;

    public static Image menuImageEleventh;

    public static SpriteAnim menuAnim;
    
    
    
    /**
	 * 小游戏图片
	 */
    
    public static Image jiandaoIcon;

    public static Image quantouIcon;

    public static Image buIcon;

    /**
     * blackNumberImage and gameBgImage are loaded by all three mini-game loaders, and each of them
     * is also set to null by more than one release method.
     */
    public static Image blackNumberImage;
    
    public static Image selectedHandImage;
    
    public static Image gameBgImage;
    
    public static Image jiangliWordImage;
    
    public static Image winImage;
    
    public static Image failImage;
    
    public static Image optionHeadImage;
    
    public static Image selectArrowImage;
    
    // 小游戏菜单：背景、标题、卡片、卡片名底板、游戏名、选框
    public static Image menuBackgroundImage;

    public static Image menuTitleImage;

    public static Image menuCardImage;

    public static Image cardLabelImage;

    public static Image gameNamesImage;

    public static SpriteAnim cardCursorAnim;

    //加载
    public static void loadSmallGameImages() {
    	jiandaoIcon = Draw.loadImage(jiandaoIcon, "/smallgame/jiandao.png");
    	quantouIcon = Draw.loadImage(quantouIcon, "/smallgame/quantou.png");
    	buIcon = Draw.loadImage(buIcon, "/smallgame/bu.png");
    	blackNumberImage = Draw.loadImage(blackNumberImage, "/smallgame/blacknumber.png");
    	selectedHandImage = Draw.loadImage(selectedHandImage, "/smallgame/selectedhand.png");
    	gameBgImage = Draw.loadImage(gameBgImage, "/smallgame/gamebg.png");
    	jiangliWordImage = Draw.loadImage(jiangliWordImage, "/smallgame/jiangliword.png");
    	winImage = Draw.loadImage(winImage, "/smallgame/win.png");
    	failImage = Draw.loadImage(failImage, "/smallgame/fail.png");
    	optionHeadImage = Draw.loadImage(optionHeadImage, "/ui/optionhead.png");
    	selectArrowImage = Draw.loadImage(selectArrowImage, "/must/selectarrow.png");
    	shadeTileImage = Draw.loadImage(shadeTileImage, "/must/shade.png");
    }
    
    //释放
    public static void releaseSmallGameImages() {
    	jiandaoIcon = null;
    	quantouIcon = null;
    	buIcon = null;
    	blackNumberImage = null;
    	selectedHandImage = null;
    	gameBgImage = null;
    	jiangliWordImage = null;
    	winImage = null;
    	failImage = null;
    	optionHeadImage = null;
    	selectArrowImage = null;
    }
    
    
    
    /**
	 * 情节小游戏图片
	 */
    
    public static Image manHeadImage;
    
    public static Image goodsIconImage;
    
    public static Image redNumberImage;
    
    public static Image jiangliMoneyImage;
    
    public static SpriteAnim xiaoxiOukAnim;
    
    public static Image dangbanImage;
    
    /**
     * Loads the story mini-game set; redNumberImage comes from /must/ but is still cleared by
     * releaseManImages.
     */
    public static void loadManImages() {
    	manHeadImage = Draw.loadImage(manHeadImage, "/smallgame/manhead.png");
    	goodsIconImage = Draw.loadImage(goodsIconImage, "/smallgame/goodsicon.png");
    	redNumberImage = Draw.loadImage(redNumberImage, "/must/rednumber.png");
    	blackNumberImage = Draw.loadImage(blackNumberImage, "/smallgame/blacknumber.png");
    	gameBgImage = Draw.loadImage(gameBgImage, "/smallgame/gamebg.png");
    	jiangliMoneyImage = Draw.loadImage(jiangliMoneyImage, "/smallgame/jianglimoney.png");
    	xiaoxiOukAnim = new SpriteAnim("/smallgame/xaoxiouk.ani");
    }
    
    /**
     * SpriteAnim.release empties the animation's arrays before the reference is dropped, so its
     * frame images can be reclaimed even if another reference to the same SpriteAnim remains.
     */
    public static void releaseManImages() {
    	manHeadImage = null;
    	goodsIconImage = null;
    	redNumberImage = null;
    	blackNumberImage = null;
    	jiangliMoneyImage = null;
    	SpriteAnim.release(xiaoxiOukAnim);
    	xiaoxiOukAnim = null;
    }
    
    
    	
    /**
	 * 修罗小游戏图片
	 */
    
    public static SpriteAnim xiuluoAttackAnim;
    
    /**
     * Loads the monster mini-game set; several of these fields are also filled by
     * loadSmallGameImages or loadManImages.
     */
    public static void loadMonsterImages() {
    	gameBgImage = Draw.loadImage(gameBgImage, "/smallgame/gamebg.png");
        dangbanImage = Draw.loadImage(dangbanImage, "/smallgame/dangban.png");
        manHeadImage = Draw.loadImage(manHeadImage, "/smallgame/manhead.png");
    	blackNumberImage = Draw.loadImage(blackNumberImage, "/smallgame/blacknumber.png");
    	failImage = Draw.loadImage(failImage, "/smallgame/fail.png");
    	jiangliWordImage = Draw.loadImage(jiangliWordImage, "/smallgame/jiangliword.png");
    	winImage = Draw.loadImage(winImage, "/smallgame/win.png");
    	xiuluoAttackAnim = new SpriteAnim("/monster/xiuluogongji.ani");
    }
    
    /**
     * Clears every field loadMonsterImages set, releasing the animation's arrays before dropping
     * it.
     */
    public static void releaseMonsterImages() {
    	gameBgImage = null;
    	dangbanImage = null;
    	manHeadImage = null;
    	blackNumberImage = null;
    	failImage = null;
    	jiangliWordImage = null;
    	winImage = null;
    	SpriteAnim.release(xiuluoAttackAnim);
    	xiuluoAttackAnim = null;
    }

 // -------------------战斗使用的图片-------------------//
    
    public static Image battleImageFirst;
        
    public static Image battleImageSecond;
    
    public static Image battleImageThird;

    /**
     * Besides the three battle images, drops the task intro texts and Card.cache, then calls
     * System.gc to request that the dropped objects be collected. After this,
     * TaskRegistry.getIntro cannot be used until loadIntros runs again.
     */
    public static void releaseBattleImages()
    {
        battleImageFirst = null;
        battleImageSecond = null;
        battleImageThird = null;
        
        TaskRegistry.clearIntros();
        Card.cache = null;
        System.gc();
    }
    
    /**
     * No method of this class fills the numbered image slots or the imageSlots array.
     */
    public static Image imageSlotFirst;
    
    public static Image imageSlotSecond;
    
    public static Image imageSlotThird;

    public static Image imageSlotFourth;

    public static Image imageSlotFifth;

    public static Image imageSlotSixth;

    public static Image imageSlotSeventh;

    public static Image imageSlotEighth;

    public static Image imageSlotNinth;

    public static Image imageSlotTenth;

    public static Image imageSlotEleventh;

    public static Image imageSlotTwelfth;

    public static Image imageSlotThirteenth;

    public static Image imageSlotFourteenth;

    public static Image imageSlotFifteenth;

    public static Image imageSlotSixteenth;

    public static Image imageSlotSeventeenth;

    public static Image imageSlotEighteenth;

    public static Image imageSlotNineteenth;

    public static Image imageSlotTwentieth;

    public static Image imageSlotTwentyFirst;

    public static Image imageSlotTwentySecond;

    public static Image imageSlotTwentyThird;

    public static Image imageSlotTwentyFourth;

    public static Image imageSlotTwentyFifth;
    
    public static Image imageSlotTwentySixth;
    
    public static Image imageSlotTwentySeventh;
    
    public static Image imageSlotTwentyEighth;

    public static Image imageSlotTwentyNinth;

    public static Image imageSlots[];

    /**
     * The extra images are not loaded or cleared by any method of this class.
     */
    public static Image extraImageFirst;

    public static Image extraImageSecond;

    public static Image extraImageThird;

    public static Image extraImageFourth;

    public static Image extraImageFifth;

    public static Image extraImageSixth;

    public static Image extraImageSeventh;

    public static Image extraImageEighth;

    // ---------------------------------------
    public static SpriteAnim animSlotFirst;

    public static SpriteAnim animSlotSecond;

    public static SpriteAnim animSlotThird;

    public static SpriteAnim animSlotFourth;

    public static SpriteAnim animSlotFifth;

    public static SpriteAnim animSlotSixth;

    /**
     * Clears only the first primary and secondary pair declared further down; the numbered spare
     * images are left as they are.
     */
    public static void releaseFirstImagePair()
    {
        firstPairPrimaryImage = null;
        firstPairSecondaryImage = null;
    }

    /**
     * Clears only the second primary and secondary pair; the other spare images are left as they
     * are.
     */
    public static void releaseSecondImagePair()
    {
        secondPairPrimaryImage = null;
        secondPairSecondaryImage = null;
    }

    // ----------------------------------------
    public static Image spareImageFirst;

    public static Image spareImageSecond;

    public static Image spareImageThird;

    public static Image spareImageFourth;

    public static Image spareImageFifth;

    public static Image spareImageSixth;

    public static Image spareImageSeventh;

    public static Image firstPairPrimaryImage;

    public static Image firstPairSecondaryImage;
    
    public static Image secondPairPrimaryImage;
    
    public static Image secondPairSecondaryImage;
    
    public static Image spareImageEighth;
    
    public static Image spareImageNinth;

    public static Image spareImageTenth;

}
