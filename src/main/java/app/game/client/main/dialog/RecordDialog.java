/*
 * Builds a two-row dialog, with a captioned time label above a centred status label, and fills
 * both from an activity record through setRecord. The labels stay empty until setRecord is called.
 */
package app.game.client.main.dialog;

import app.artifact.ActivityRecord;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PopupManager;
import app.ui.dialog.BaseConfirmDialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import di.ServiceLocator;
import game.skill.GameUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shows one server activity record: when the server logged it (GMT+8, the game's day) and its
 * status code.
 */
public class RecordDialog extends BaseConfirmDialog {
    private final Label timeLabel;
    private final Label statusLabel;

    public RecordDialog(PopupManager host) {
        super(host.getSkin());
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        Table content = new Table();
        content.defaults().space(15);
        content.add(new Label(GameUtil.getText("text_time"), fonts.getLabelStyle())).left();
        // The value cell takes the row's spare width, so the caption keeps its own width at the
        // left.
        content.add(timeLabel = new Label("", fonts.getLabelStyle())).expandX().left();
        content.row();
        statusLabel = new Label("", fonts.getLabelStyle());
        statusLabel.setAlignment(Align.center);
        // Spanning both columns of the row above lets the centred status sit under the whole time
        // row.
        content.add(statusLabel).colspan(2);
        timeLabel.setColor(GameConfig2.darkTextColor);
        statusLabel.setColor(GameConfig2.darkTextColor);
        removeButtons(false, true);
        setContent(content, 90, 40, 10, 40);
        setMinSize(560, 320);
    }

    public void setRecord(ActivityRecord record) {
        // A fresh formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Date reads time as epoch milliseconds, so 0 shows as 1970-01-01 08:00:00.
        timeLabel.setText(format.format(new Date(record.time)));
        statusLabel.setText(String.valueOf(record.recordStatus));
    }
}
