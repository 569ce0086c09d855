// Stand-in for androidx.appcompat.app.AppCompatActivity: the platform Activity with the androidx ComponentActivity parts.
package androidx.appcompat.app;

import androidx.activity.ComponentActivity;

public class AppCompatActivity extends ComponentActivity {
}
