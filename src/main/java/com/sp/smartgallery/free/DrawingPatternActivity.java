/*
 * Runs pattern registration in two passes: the user draws a lock pattern, then draws it again to
 * confirm. showStage maps each stage constant to a setup method that sets the info text, the two
 * buttons and the pattern view. LockPatternView callbacks move between stages: savedPattern keeps
 * the first drawing as a string, and registered decides which pass onPatternCleared enters. Button
 * clicks go to listener objects created fresh for each stage.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sp.smartgallery.view.LockPatternView;

import java.util.List;

public class DrawingPatternActivity extends Activity implements LockPatternView.OnPatternListener {
	
	/**
	 * Stages 0 to 3 belong to the first drawing and 4 to 7 to the confirmation. They must stay
	 * compile-time constants because showStage uses them as case labels.
	 */
	final int stageIdle = 0;
	private final int stageDrawing = 1;
	private final int stageFail = 2;
	private final int stageSuccess = 3;
	final int stageIdleConfirm = 4;
	private final int stageDrawingConfirm = 5;
	private final int stageFailConfirm = 6;
	private final int stageSuccessConfirm = 7;
	
	/**
	 * The current stage; onPatternDetected reads it to decide whether a finished drawing counts.
	 */
	private int stage;

	private TextView infoText;
	private Button leftButton;
	private Button rightButton;
	private LockPatternView patternView;
	
	String savedPattern;
	/**
	 * onPatternCleared reads this flag: false leads to stageDrawing, true to stageDrawingConfirm.
	 */
	boolean registered;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 독자 양식창
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pattern_registration_main);
		
		infoText = (TextView)findViewById(R.id.pattern_info_text);
		
		leftButton = (Button)findViewById(R.id.pattern_left_button);
		rightButton = (Button)findViewById(R.id.pattern_right_button);
		
		patternView = (LockPatternView)findViewById(R.id.pattern);
		patternView.setOnPatternListener(this);
		
		showStage(stageIdle);
	}
	
	/**
	 * The stage is stored first, and an unknown value changes no view.
	 */
	void showStage(int nextStage) {
		stage = nextStage;	
		switch (stage) {
		case stageIdle:
			showIdleStage();
			break;
		case stageDrawing:
			showDrawingStage();
			break;
		case stageFail:
			showFailStage();
			break;
		case stageSuccess:
			showSuccessStage();
			break;
		case stageIdleConfirm:
			showIdleConfirmStage();
			break;
		case stageDrawingConfirm:
			showDrawingConfirmStage();
			break;
		case stageFailConfirm:
			showFailConfirmStage();
			break;
		case stageSuccessConfirm:
			showSuccessConfirmStage();
			break;
		}	
	}
	
	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// Drawings finished in any stage other than the two drawing stages are ignored.
		if (stage == stageDrawing) {
			savedPattern = pattern.toString();
			showStage(stageSuccess);
		}
		else if (stage == stageDrawingConfirm) {			
			// Patterns are compared by their toString form, and this branch needs savedPattern set
			// by the first pass.
			if (savedPattern.toString().equals(pattern.toString())) {
				showStage(stageSuccessConfirm);
			} 
			else {
				showStage(stageFailConfirm);
			}
		}
	}

	@Override
	public void onPatternCleared() {
		if (!registered)
			showStage(stageDrawing);
		else
			showStage(stageDrawingConfirm);
	}	
	
	
	/**
	 * Clears any drawing and takes input again; only cancel is active.
	 */
	private void showIdleStage() {
		patternView.clearPattern();
		patternView.enableInput();
		
		infoText.setText(R.string.pattern_information_idle);
		
		leftButton.setText(R.string.dialog_cancel);
		leftButton.setEnabled(true);
		leftButton.setOnClickListener(new DrawingPatternFinishListener(this));
		
		rightButton.setText(R.string.pattern_continue);
		rightButton.setEnabled(false);
	}
	
	private void showDrawingStage() {
		patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		
		infoText.setText(R.string.pattern_information_drawing);
		
		leftButton.setText(R.string.dialog_cancel);
		leftButton.setEnabled(false);
		
		rightButton.setText(R.string.pattern_continue);
		rightButton.setEnabled(false);
	}
	
	private void showFailStage() {
		patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		
		infoText.setText(R.string.pattern_information_fail);
		
		leftButton.setText(R.string.pattern_retry);
		leftButton.setEnabled(true);
		leftButton.setOnClickListener(new DrawingPatternClearListener(this));
		
		rightButton.setText(R.string.pattern_continue);
		rightButton.setEnabled(false);
	}
	
	/**
	 * Input is disabled so the accepted pattern stays on screen while retry and continue are
	 * offered.
	 */
	private void showSuccessStage() {
		patternView.disableInput();
		
		infoText.setText(R.string.pattern_information_success);
		
		leftButton.setText(R.string.pattern_retry);
		leftButton.setEnabled(true);
		leftButton.setOnClickListener(new DrawingPatternResetListener(this));
		
		rightButton.setText(R.string.pattern_continue);
		rightButton.setEnabled(true);
		rightButton.setOnClickListener(new DrawingPatternContinueListener(this));
	}
		
	private void showIdleConfirmStage() {
		patternView.clearPattern();
		patternView.enableInput();
		
		infoText.setText(R.string.pattern_information_idle_confirm);
		
		leftButton.setText(R.string.dialog_cancel);
		leftButton.setEnabled(true);
		leftButton.setOnClickListener(new DrawingPatternCancelListener(this));
		
		rightButton.setText(R.string.pattern_confirm);
		rightButton.setEnabled(false);
	}
	
	private void showDrawingConfirmStage() {
		patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		
		infoText.setText(R.string.pattern_information_drawing);
		
		leftButton.setText(R.string.dialog_cancel);
		leftButton.setEnabled(false);
				
		rightButton.setText(R.string.pattern_continue);
		rightButton.setEnabled(false);
	}
	
	private void showFailConfirmStage() {
		patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		
		infoText.setText(R.string.pattern_information_fail_confirm);
		
		leftButton.setText(R.string.dialog_cancel);
		leftButton.setEnabled(true);
		leftButton.setOnClickListener(new DrawingPatternBackListener(this));
		
		rightButton.setText(R.string.pattern_confirm);
		rightButton.setEnabled(false);
	}

	/**
	 * After a matching confirmation, input stops and the save button is enabled.
	 */
	private void showSuccessConfirmStage() {
		patternView.disableInput();
		
		infoText.setText(R.string.pattern_information_success_confirm);
		
		leftButton.setText(R.string.dialog_cancel);
		leftButton.setEnabled(true);
		leftButton.setOnClickListener(new DrawingPatternCloseListener(this));
		
		rightButton.setText(R.string.pattern_confirm);
		rightButton.setEnabled(true);
		rightButton.setOnClickListener(new DrawingPatternSaveListener(this));
	}

}
