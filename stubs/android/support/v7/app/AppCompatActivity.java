/* Stand-in for the old Android support library, which no registry here serves: ExFilePicker 2.1 is built on it. Each class hands on to its androidx counterpart. */
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
