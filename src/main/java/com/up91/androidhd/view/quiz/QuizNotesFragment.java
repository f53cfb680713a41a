/*
 * Shows the notes for the current question in a list filled by a support Loader, and lets the user
 * post a new note. Starting a question clears the input; once the question is loaded, its id is
 * stored and the single loader is pointed at it and restarted. Visibility follows the mode: in
 * test mode the panel is hidden until the question has been answered, while in browse mode it is
 * always shown. A note is posted in a background task, and on success the input is cleared and the
 * list reloaded.
 */
package com.up91.androidhd.view.quiz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.SimpleLoader;
import com.up91.androidhd.domain.Note;
import com.up91.androidhd.domain.quiz.Quiz;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.L;
import com.up91.common.android.helper.ToastHelper;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class QuizNotesFragment
		extends Fragment
		implements QuizCtrlFragment.OnQuestionLoadListener,
				QuizBodyFragment.OnQuestionLoadedListener,
				LoaderManager.LoaderCallbacks<List<Note>>,
				View.OnClickListener,
				QuizActivity.OnModeChangeListener,
				OnAnswerSubmittedListener {
	private final String TAG = this.toString();
	/**
	 * onAnswerSubmitted sends SHOW through this handler, so the visibility change runs on the
	 * thread that created the fragment whichever thread reports the answer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE:
				hideView();
				break;
			case SHOW:
				showView();
				break;
			}
		}
	};

	/**
	 * Starts in test mode, so the panel stays hidden for unanswered questions until a mode change
	 * arrives.
	 */
	private int mQuizMode = QuizMode.TEST;
	/**
	 * One loader id is shared by all questions; loadNotes re-points the same loader instead of
	 * creating one per question.
	 */
	private static final int LOADER_INDEX = 1;
	private static final int HIDE = 0;
	private static final int SHOW = 1;
	private NotesSimpleLoader mNoteLoader;
	private LoaderManager mLoaderManager;
	private ListView mLVNotes;
	private NoteAdapter mNoteAdapter;
	private int mCurrQuestionId;
	private Button mBtnSubmit;
	private EditText mEdtNote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaders are held by the activity, so loadNotes finds the same loader again on later
		// calls.
		mLoaderManager = getActivity()
				.getSupportLoaderManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quiz_notes, container, false);
		initView(view);
		mNoteAdapter = new NoteAdapter(getActivity(), null);
		mLVNotes.setAdapter(mNoteAdapter);
		mBtnSubmit.setOnClickListener(this);
		return view;
	}

	private void initView(View view) {
		mLVNotes = (ListView) view.findViewById(R.id.quiz_notes);
		mBtnSubmit = (Button) view.findViewById(R.id.quiz_notes_submit);
		mEdtNote = (EditText) view.findViewById(R.id.quiz_notes_input);
	}

	@Override
	public void onQuestionLoad(List<Integer> questionIds, int currIndex) {
		// Clears any draft so a note typed for one question is not posted for the next.
		mEdtNote.setText("");
	}

	@Override
	public void onQuestionLoaded(Quiz question) {
		mCurrQuestionId = question.getId();
		loadNotes();

		// Browse mode always shows notes; in test mode they appear only once the question has an
		// answer.
		if (QuizMode.BROWSE == mQuizMode || question.hasAnswered()) {
			// 如果答过题就显示
			showView();
		} else {
			// 没有答案时不能显示
			hideView();
		}
	}

	@Override
	public void onAnswerSubmitted(Quiz question) {
		mHandler.sendEmptyMessage(SHOW);
	}

	@Override
	public void onModeChange(int lastMode) {
		switch (lastMode) {
		case QuizMode.BROWSE:
			showView();
			break;
		case QuizMode.TEST:
			hideView();
			break;
		}
		mQuizMode = lastMode;
	}

	private void hideView() {
		getView().setVisibility(View.INVISIBLE);
	}

	private void showView() {
		getView().setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quiz_notes_submit:
			submitNote();
			break;
		default:
			break;
		}
	}

	private void submitNote() {
		// Trimmed, so input of only spaces counts as empty and is rejected.
		String noteContent = mEdtNote.getText().toString().trim();

		if (TextUtils.isEmpty(noteContent)) {
			// 笔记内容为空, 不予提交
			ToastHelper.toast(getActivity(), "请填写笔记内容再提交");
		} else {
			// 提交笔记
			SubmitNoteTask sendNoteTask = new SubmitNoteTask(
					(ILoading) getActivity());
			// The note is tied to the question id current at the moment of the click.
			sendNoteTask.execute(new Note(
					mCurrQuestionId, noteContent));
		}
	}

	/**
	 * 提交笔记
	 * 
	 */
	private class SubmitNoteTask extends SimpleAsyncTask<Note, Void, Boolean> {

		public SubmitNoteTask(ILoading loading) {
			super(loading);
		}

		@Override
		protected Boolean onLoad(Note... params) throws Exception {
			Note note = params[0];
			return note.submit();
		}

		@Override
		protected void onUI(Boolean result) {
			// 消息提示
			ToastHelper.toast(getContext(), result ? "已提交" : "提交失败");

			// 重新读取笔记
			if (result) {
				// Only on success is the input cleared and the list reloaded; after a failure the
				// text stays so the user can retry.
				mEdtNote.setText("");
				loadNotes();
			}
		}
	}

	public void loadNotes() {
		// Null on the first call; initLoader then builds it through onCreateLoader.
		Loader<List<Note>> loader = mLoaderManager
				.getLoader(LOADER_INDEX);
		if (loader == null) {
			loader = mLoaderManager.initLoader(
					LOADER_INDEX, null, this);
		}
		mNoteLoader = (NotesSimpleLoader) loader;
		L.i(TAG, "onQuestionLoaded questionId: " + mCurrQuestionId);
		mNoteLoader.setQuestionId(mCurrQuestionId);
		// Resetting before starting makes the loader load again for the new id rather than keep
		// the earlier question's notes.
		mNoteLoader.reset();
		mNoteLoader.startLoading();
	}

	@Override
	public Loader<List<Note>> onCreateLoader(
			int id, Bundle args) {
		// The list view is passed as the loader's progress view.
		return new NotesSimpleLoader(
				getActivity(), mLVNotes);
	}

	@Override
	public void onLoadFinished(
			Loader<List<Note>> loader, List<Note> data) {

		// Replaces the whole list with the loaded notes and redraws it.
		mNoteAdapter.setData(data);
		mNoteAdapter.notifyDataSetChanged();

		mLVNotes.invalidate();
	}

	@Override
	public void onLoaderReset(
			Loader<List<Note>> loader) {

	}

	private static class NotesSimpleLoader extends SimpleLoader<List<Note>> {

		private int questionId;

		public void setQuestionId(int questionId) {
			this.questionId = questionId;
		}

		public NotesSimpleLoader(Context context, View progress) {
			super(context, progress);
		}

		@Override
		protected List<Note> loadData() throws Exception {

			return Note.listAllNotesByQuestion(
					questionId, -1);
		}
	}

	private static class NoteAdapter
			extends SimpleListAdapter<Note> {

		private LayoutInflater inflater = LayoutInflater
				.from(getContext());

		private SimpleDateFormat formattor = new SimpleDateFormat("yyyy-MM-dd");

		public NoteAdapter(Context context,
				List<Note> data) {

			super(context, data);
		}

		@Override
		public View getView(int position,
				View convertView, ViewGroup parent) {

			// A new row is inflated for every position; convertView is not reused.
			View view = inflater.inflate(R.layout.note_item_view, null);
			TextView txtContent = (TextView) view
					.findViewById(R.id.txtContent);
			TextView txtAuthor = (TextView) view
					.findViewById(R.id.txtAuthor);
			TextView txtDate = (TextView) view
					.findViewById(R.id.txtDate);

			Note note = getData()
					.get(position);
			txtContent.setText(note.getContent());
			txtAuthor.setText(note.getNickName());
			// Only the date part of the creation time is shown, in year-month-day form.
			txtDate.setText(formattor.format(note
					.getCreateTime()));

			return view;
		}
	}
}
