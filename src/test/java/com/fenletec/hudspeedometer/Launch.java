package com.fenletec.hudspeedometer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenletec.hudspeedometer.host.ShadowGeocoderBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as a phone would, with Robolectric as the host (see README):
 * mvn -q test -Dtest=Launch -Dfixes=drive.csv -Dplaces=places.csv
 * The user grants the location permission; the GPS device reports each line of the fixes file
 * one second apart; the places file feeds the geocoding backend. The HUD's fields are printed
 * after each fix, and the screen is written to target/screen.png at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {

    @Test
    public void run() throws IOException {
        String places = System.getProperty("places");
        if (places != null) {
            for (String line : Files.readAllLines(Paths.get(places))) {
                if (line.isBlank()) continue;
                String[] place = line.split(",", 3);
                ShadowGeocoderBackend.addPlace(Double.parseDouble(place[0].trim()),
                        Double.parseDouble(place[1].trim()), place[2].trim());
            }
        }

        Phone phone = new Phone();
        phone.answerPermission(true);
        phone.gps.reportStarted();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("fixes")))) {
            if (line.isBlank()) continue;
            String[] fix = line.split(",");
            phone.gps.reportSatellites(Integer.parseInt(fix[5].trim()), Integer.parseInt(fix[6].trim()));
            phone.fix(1000, Double.parseDouble(fix[0].trim()), Double.parseDouble(fix[1].trim()),
                    Float.parseFloat(fix[2].trim()), Double.parseDouble(fix[3].trim()), Float.parseFloat(fix[4].trim()));
            HudView hud = phone.hudView;
            System.out.printf("speed %s | %s | %s | altitude %s | angle %d | %s | %s | %s%n", hud.speed,
                    hud.latitude, hud.longitude, hud.altitude, hud.angle, hud.satellites, hud.status, hud.address);
        }

        View window = phone.activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
