/*
 * Loads the HTML-styled title, texts and images of one tutorial step on a background thread into
 * static fields of TutorialHelper. It then posts TutorialHelper.stepTask to
 * TutorialHelper.handler, so that task runs on the handler's thread. The fields are shared state:
 * this thread writes them and the posted task runs afterwards on another thread. A Thread can be
 * started only once, so each load needs a new instance.
 */
package cynoria.bodyguard.dialog;

import cynoria.bodyguard.R;
import android.content.Context;
import android.text.Html;


final class TextLoaderThread extends Thread {
	private final Context context;
	private final int step;

	/**
	 * step selects which resource set run loads; context supplies the strings and drawables and is
	 * handed on to TutorialHelper.dialogContext.
	 */
	TextLoaderThread(int step, Context context) {
		this.step = step;
		this.context = context;
	}

	@Override
	public final void run() {
		// Steps 0, 1 and 2 each fill their own set of fields; any other step loads nothing but
		// still records the step and posts the task.
		switch (this.step) {
			case 0:
				// getText may return styled text; toString drops any spans, and Html.fromHtml then
				// builds the styled Spanned from the string's HTML markup.
				TutorialHelper.titleText = Html.fromHtml(this.context.getText(R.string.tutorial0Title).toString());
				TutorialHelper.text1 = Html.fromHtml(this.context.getText(R.string.tutorial0Text1).toString());
				// Step 0 sets only four fields: titleText, text1, text2 and image1.
				TutorialHelper.image1 = this.context.getResources().getDrawable(R.drawable.tutorial0Image1);
				// Fields a step does not set keep values from an earlier load, so the step task
				// must read only the fields of the current step.
				TutorialHelper.text2 = Html.fromHtml(this.context.getText(R.string.tutorial0Text2).toString());
				break;
			// Step 1 is the largest set: the title, fourteen texts and four images.
			case 1:
				TutorialHelper.titleText = Html.fromHtml(this.context.getText(R.string.tutorial1Title).toString());
				TutorialHelper.text1 = Html.fromHtml(this.context.getText(R.string.tutorial1Text1).toString());
				TutorialHelper.text2 = Html.fromHtml(this.context.getText(R.string.tutorial1Text2).toString());
				TutorialHelper.text3 = Html.fromHtml(this.context.getText(R.string.tutorial1Text3).toString());
				TutorialHelper.text4 = Html.fromHtml(this.context.getText(R.string.tutorial1Text4).toString());
				TutorialHelper.text5 = Html.fromHtml(this.context.getText(R.string.tutorial1Text5).toString());
				TutorialHelper.text6 = Html.fromHtml(this.context.getText(R.string.tutorial1Text6).toString());
				TutorialHelper.text7 = Html.fromHtml(this.context.getText(R.string.tutorial1Text7).toString());
				TutorialHelper.text8 = Html.fromHtml(this.context.getText(R.string.tutorial1Text8).toString());
				TutorialHelper.text9 = Html.fromHtml(this.context.getText(R.string.tutorial1Text9).toString());
				TutorialHelper.text10 = Html.fromHtml(this.context.getText(R.string.tutorial1Text10).toString());
				TutorialHelper.text11 = Html.fromHtml(this.context.getText(R.string.tutorial1Text11).toString());
				TutorialHelper.text12 = Html.fromHtml(this.context.getText(R.string.tutorial1Text12).toString());
				TutorialHelper.text13 = Html.fromHtml(this.context.getText(R.string.tutorial1Text13).toString());
				TutorialHelper.text14 = Html.fromHtml(this.context.getText(R.string.tutorial1Text14).toString());
				TutorialHelper.image1 = this.context.getResources().getDrawable(R.drawable.tutorial1Image1);
				TutorialHelper.image2 = this.context.getResources().getDrawable(R.drawable.tutorial1Image2);
				TutorialHelper.image3 = this.context.getResources().getDrawable(R.drawable.tutorial1Image3);
				TutorialHelper.image4 = this.context.getResources().getDrawable(R.drawable.tutorial1Image4);
				break;
			// Step 2 fills the title, five texts and three images, so after a step 1 load, text6
			// to text14 and image4 still hold step 1's values.
			case 2:
				TutorialHelper.titleText = Html.fromHtml(this.context.getText(R.string.tutorial2Title).toString());
				TutorialHelper.text1 = Html.fromHtml(this.context.getText(R.string.tutorial2Text1).toString());
				TutorialHelper.text2 = Html.fromHtml(this.context.getText(R.string.tutorial2Text2).toString());
				TutorialHelper.text3 = Html.fromHtml(this.context.getText(R.string.tutorial2Text3).toString());
				TutorialHelper.text4 = Html.fromHtml(this.context.getText(R.string.tutorial2Text4).toString());
				TutorialHelper.text5 = Html.fromHtml(this.context.getText(R.string.tutorial2Text5).toString());
				TutorialHelper.image1 = this.context.getResources().getDrawable(R.drawable.tutorial2Image1);
				TutorialHelper.image2 = this.context.getResources().getDrawable(R.drawable.tutorial2Image2);
				TutorialHelper.image3 = this.context.getResources().getDrawable(R.drawable.tutorial2Image3);
				break;
		}
		// dialogContext is the context SelectClickListener later passes to showProgress, so it
		// follows the latest load.
		TutorialHelper.dialogContext = this.context;
		TutorialHelper.step = this.step;
		// post only queues the task and run returns at once; the slow resource loading above
		// therefore stays off the handler's thread.
		TutorialHelper.handler.post(TutorialHelper.stepTask);
	}
}
