/*
 * Builds a tab bar above a stack of pages whose contents come from a PageFactory. Page 0 is
 * created at construction and other pages only when their tab is first checked. A tab's index is
 * its position among its parent's children, so tabs must be added in page order. showPage notifies
 * the selection listener and makes only the chosen page visible in the stack.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import app.assets.SoundPlayer2;
import di.ServiceLocator;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

/**	Widget hiển thị tabbar và nội dung trang tab */
public class TabPanel extends Table 
{
	public interface SelectionListener {
		void	onSelect(int index);
	}

	/**	Factory class định nghĩa nội dung của từng trang  */
	public interface PageFactory {
		Actor	createPage(int index);
	}

	ButtonRow	tabRow;
	Stack		contentStack;

	IntMap<Actor> 	pages = new IntMap<Actor>();
	int 			selectedIndex;
	public SelectionListener selectionListener;

	public TabPanel(PageFactory contentFactory)
	{
		this.contentFactory = contentFactory;

		buildLayout();
	}

	/** Khởi tạo layout */
	private void buildLayout()
	{
		ServiceLocator.get().getInstance(FontAssets.class).getSkin();

		tabRow = new ButtonRow();
		contentStack = new Stack();
		addPage(0);
		
		add(tabRow).expandX().fillX().padLeft(40).padBottom(30);
		row();
		add(contentStack).expand().fill().pad(8, 10, 0, 10);
	}

	/** Tạo nội dung trang qua factory và thêm vào stack */
	private void addPage(int index)
	{
		// A null factory leaves the stack empty, so showPage then only notifies the listener.
		if (contentFactory != null) {
			Actor page = contentFactory.createPage(index);
			contentStack.addActor(page);
			pages.put(index, page);
		}
	}

	/** Hiển thị trang tab theo index */
	public void showPage(int index)
	{
		// The listener is called even when no page exists for the index; visibility changes only
		// for a page that exists.
		Actor page = pages.get(index);

		if (selectionListener != null) {
			selectionListener.onSelect(index);
		}

		// toggle page visibility
		if (page != null) {
			Array<Actor> children = contentStack.getChildren();

			for (int i = 0; i < children.size; i++) {
				Actor p = children.get(i);
				// Every other page is hidden, so only the chosen one is visible in the stack.
				p.setVisible(page == p);
			}
		}
	}

	/** Thêm button vào tabbar */
	public void addTab(Button tab) 
	{		
		// The same shared listener serves every tab; it works out the index from the button's
		// position when the event arrives.
		tab.addListener(tabClickListener);
		
		tabRow.addButton(tab);
	}

	/** Sự kiện click tab */
	private EventListener tabClickListener = new EventListener() {
		public boolean handle(Event event) 
		{
			// Only change events for a button that is now checked count; unchecking the previous
			// tab triggers nothing here.
			if (event instanceof ChangeListener.ChangeEvent) {
				Button button = (Button)event.getTarget();
				if (button.isChecked()) {
					ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
					// Identity search gives the index of the tab within its parent; the first
					// click on a tab creates its page before showing it.
					int index = button.getParent().getChildren().indexOf(button, true);
					if (!pages.containsKey(index)) {
						TabPanel.this.addPage(index);
					}
					TabPanel.this.selectedIndex = index;
					TabPanel.this.showPage(index);
				}
			}
			// Returning false lets other listeners on the button see the event too.
			return false;
		}
	};

	public Actor getPage(int index)
	{
		return tabRow.getChildren().get(index);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void invalidateTabs() 
	{
		tabRow.invalidate();
		tabRow.invalidateHierarchy();
	}

	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	/** factory tạo nội dung cho từng trang */
	PageFactory contentFactory;

	public void selectTab(int index) {
		// Selecting a tab only checks its button in the row; any page switch comes from the change
		// listener.
		tabRow.checkButton(index);
	}	
}
