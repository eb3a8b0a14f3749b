/*
 * Holds the settings of one cover design: where and how text sits over an image, its colour, font
 * and size, and which image it uses. Lombok supplies the accessors and an all-arguments
 * constructor. The no-argument constructor fills in defaults. getUIFontSize turns the stored size
 * into a screen value using the display density read through Playd.context().
 */
package com.pelralia.android.model.imageedittool;

import android.graphics.Color;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DesignState {

    public enum ImageSource {
        CAMERA, UNPLASH;
    }

    public enum Alignment {
        TOP, CENTER, BOTTOM
    }

    public enum Form {
        LEFT, CENTER, RIGHT
    }

    /**
     * Unscaled sizes; getUIFontSize multiplies the chosen one by the display density.
     */
    public static int FONT_LARGE  = 75;
    public static int FONT_MEDIUM = 55;
    public static int FONT_SMALL  = 35;

    //ベースを構成要素
    private Alignment alignment     ; //テキスト垂直配置
    private Form form               ; //テキスト水平配置
    private String coverText        ; //テキスト
    private int color               ; //色
    private int fontResId           ; //フォントリソースID
    private int fontSize            ; //フォントサイズ
    private String imageUri         ; //カメラ・Unsplash の生ファイルURI文字列
    private ImageSource imageSource ; //画像のソース

    /**
     * Defaults are centred white text, empty, in the medium size; imageUri and imageSource stay
     * null until set.
     */
    public DesignState () {

        this.alignment  = Alignment.CENTER;
        this.form       = Form.CENTER;
        this.coverText  = "";
        this.color      = Color.WHITE;
        this.fontResId = R.font.anton_regular;
        this.fontSize   = FONT_MEDIUM;
    }

    //UI表示用に、フォントサイズへ画面密度を掛ける
    public int getUIFontSize () {
        float density = Playd.context().getResources().getDisplayMetrics().density;
        // Example: FONT_MEDIUM 55 at density 2.0 gives 110, while at density 1.5 it gives 82.5,
        // which the cast truncates to 82.
        return (int)(this.fontSize * density);
    }
}
