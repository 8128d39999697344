package kr.co.privilia;

import android.app.Activity;

// SplashActivity에서 "target" extra와 함께 열리는 화면
public class MainActivity extends Activity {
}
