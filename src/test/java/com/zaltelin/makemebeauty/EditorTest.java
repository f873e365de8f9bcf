package com.zaltelin.makemebeauty;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	@Test
	public void frameResultShowsAndIsKept() throws Exception {
		EditActivity editor = App.editor(App.picture("a.jpg", 200, 120, Color.RED, Color.BLUE, 1));
		assertEquals(200, editor.originalBitmap.getWidth());
		App.applyFrame(editor, 0);
		assertEquals(View.VISIBLE, editor.saveButton.getVisibility());
		assertEquals(200, editor.editedBitmap.getWidth());
	}
}
