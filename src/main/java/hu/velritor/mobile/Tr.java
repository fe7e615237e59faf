/*
 * Supplies the localized texts for the native menus, the update and download screens, the login
 * fields and duration formatting, stored as parallel tables indexed by a language number. lang
 * picks that number from a tab-separated registry.txt in the app's files directory, falls back to
 * the device language and then to index 0. It caches the number for three seconds in static state
 * shared by all callers. s selects one table entry by that index, f also formats it with
 * Locale.ROOT, and gfxNames returns the per-language labels for the graphics levels.
 */
package hu.velritor.mobile;

import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/** DFMT2 natív menü fordítások — 8 nyelv (hu→ro→en→de→pl→tr→es→it).
 *  A nyelvet a játék mentett registryje adja (lang kulcs az ARIANEA bejegyzésnél);
 *  ha ott nincs, a rendszer nyelve dönt. */
final class Tr {
    /**
     * The private constructor means the class is never instantiated; all state and lookups are
     * static, so every caller in the process shares one cached language.
     */
    private Tr() {}

    /**
     * The position of a code in this array is the language index used everywhere. Each
     * one-dimensional table lists its texts in exactly this order, and each two-dimensional table
     * has one row per language in this order. Adding, removing or reordering a code means changing
     * every table and the rows in gfxNames to match; otherwise lookups return the wrong language
     * or throw ArrayIndexOutOfBoundsException.
     */
    static final String[] LANGS = {"hu", "ro", "en", "de", "pl", "tr", "es", "it"};
    /**
     * Cached index into LANGS. The value -1 means nothing has been read yet, which forces lang to
     * call readLang on first use. After that the value stays in 0..7, because readLang only
     * returns such values.
     */
    private static int sLang = -1;
    /**
     * Application context that readLang remembers the first time it gets a non-null context, so
     * that later calls with a null context can still reach the files directory.
     */
    private static Context sApp;
    /**
     * SystemClock.uptimeMillis at the last read; because this clock is monotonic, changes to the
     * wall clock cannot shorten or stretch the cache period.
     */
    private static long sReadAt;

    // a registryt legfeljebb 3 másodpercenként olvassuk újra
    static int lang(Context c) {
        // A null caller context falls back to the remembered application context; if neither
        // exists, readLang can only use the system locale.
        if (c == null) c = sApp;
        long now = SystemClock.uptimeMillis();
        // Example: a read at uptime 10000 serves every call up to 13000 from the cache, and a call
        // at 13001 rereads the file. A language change in the registry therefore shows up within
        // about three seconds, without reading the file on every string lookup.
        if (sLang < 0 || now - sReadAt > 3000L) {
            // readLang swallows its own read errors, so even a failed read yields a valid index,
            // and the timestamp advances in either case.
            sLang = readLang(c);
            sReadAt = now;
        }
        return sLang;
    }

    /**
     * Returns the current language's entry from a translation table. tab must have an entry for
     * every language in LANGS order, or later languages throw ArrayIndexOutOfBoundsException.
     * Example: with the language set to "de", s(c, HIDE) returns "Ausblenden".
     */
    static String s(Context c, String[] tab) { return tab[lang(c)]; }

    /**
     * Resolves the language index in three steps: first from the registry file, then from the
     * device locale, and finally 0. Calling it directly bypasses the cache in lang and leaves
     * sLang and sReadAt untouched.
     */
    static int readLang(Context c) {
        // Only the first non-null context is stored, and the application context is kept instead
        // of the given one, so the static field never refers to a short-lived activity context.
        if (c != null && sApp == null) sApp = c.getApplicationContext();
        // This reassignment happens after the store above, so a null argument still works whenever
        // some earlier call supplied a context.
        if (c == null) c = sApp;
        // The reader is declared outside the try so that the finally block can close it on every
        // path, including the early return from inside the loop.
        BufferedReader r = null;
        // Any exception while opening or reading the file is swallowed and leads to the locale
        // fallback. This includes the file disappearing between the exists check and the open.
        try {
            // Each step tolerates null, so a missing context or files directory skips the registry
            // entirely instead of failing.
            File dir = c == null ? null : c.getFilesDir();
            File reg = dir == null ? null : new File(dir, "registry.txt");
            // A missing file is the normal first-run case and goes straight to the device locale.
            if (reg != null && reg.exists()) {
                // The file is decoded explicitly as UTF-8 instead of with the platform default
                // charset.
                r = new BufferedReader(new InputStreamReader(
                        new FileInputStream(reg), "UTF-8"));
                String line;
                // Lines are scanned in file order until one yields a known code; if none does,
                // readLine eventually returns null and the loop ends.
                while ((line = r.readLine()) != null) {
                    // split drops trailing empty fields. A line whose last field is empty
                    // therefore has only three fields and is ignored by the length check below.
                    String[] f = line.split("\t");
                    // A usable line has exactly four fields and "lang" as the second. Its first
                    // field must contain the marker named in the class comment, matched after
                    // upper-casing with Locale.ROOT, so the match ignores case and does not depend
                    // on device-locale casing rules such as Turkish dotless i. The third field is
                    // never examined.
                    if (f.length == 4 && "lang".equals(f[1])
                            && f[0].toUpperCase(Locale.ROOT).contains("ARIANEA")) {
                        // The value is trimmed and must then equal a code in LANGS exactly,
                        // including case. " en " gives index 2, while "EN" or "fr" matches nothing
                        // and the scan continues with later lines, so the first line with a known
                        // code wins.
                        String v = f[3].trim();
                        // A linear search over the eight codes; returning from inside it still
                        // runs the finally block, which closes the reader.
                        for (int i = 0; i < LANGS.length; i++)
                            if (LANGS[i].equals(v)) return i;
                    }
                }
            }
        } catch (Exception ignored) { }
        finally { if (r != null) try { r.close(); } catch (Exception ignored) { } }
        // getLanguage gives the language part of the default locale only, so both a Polish-Poland
        // and any other Polish locale yield "pl" and index 4, regardless of region.
        String dev = Locale.getDefault().getLanguage();
        for (int i = 0; i < LANGS.length; i++) if (LANGS[i].equals(dev)) return i;
        return 0; // ismeretlen rendszernyelv: magyar
    }

    // ------- Oldalsó menü -------
    static final String[] HIDE    = {"Elrejt", "Ascunde", "Hide", "Ausblenden", "Ukryj", "Gizle", "Ocultar", "Nascondi"};
    /**
     * Each table here holds one text per language in LANGS order and is read through s, or through
     * f when it contains format specifiers.
     */
    static final String[] CTL_SIZE = {"Irányítás mérete", "Mărime comenzi", "Control size", "Steuerungsgröße", "Rozmiar sterowania", "Kontrol boyutu", "Tamaño de controles", "Dimensione comandi"};
    static final String[] DEFAULT = {"Alap", "Implicit", "Default", "Standard", "Domyślny", "Varsayılan", "Predeterm.", "Predefinito"};
    /**
     * Format pattern for a single line of performance figures, used through f. It expects an
     * integer, four floating-point values printed with one decimal, and then three integers, the
     * last two joined by ×. Because f uses Locale.ROOT, the decimal separator is a point even in
     * German or Polish. Passing an int where %.1f stands throws IllegalFormatConversionException.
     */
    static final String[] PERF    = {"%d fps · logika %.1f · rajzolás %.1f · gombok %.1f · csere %.1f ms · %d rajz · %d×%d",
                                     "%d fps · logică %.1f · randare %.1f · butoane %.1f · schimb %.1f ms · %d desene · %d×%d",
                                     "%d fps · logic %.1f · render %.1f · buttons %.1f · swap %.1f ms · %d draws · %d×%d",
                                     "%d fps · Logik %.1f · Zeichnen %.1f · Tasten %.1f · Tausch %.1f ms · %d Draws · %d×%d",
                                     "%d fps · logika %.1f · rysowanie %.1f · przyciski %.1f · zamiana %.1f ms · %d rys. · %d×%d",
                                     "%d fps · mantık %.1f · çizim %.1f · düğmeler %.1f · takas %.1f ms · %d çizim · %d×%d",
                                     "%d fps · lógica %.1f · dibujo %.1f · botones %.1f · cambio %.1f ms · %d dib. · %d×%d",
                                     "%d fps · logica %.1f · disegno %.1f · pulsanti %.1f · scambio %.1f ms · %d dis. · %d×%d"};

    /**
     * Plain labels without format specifiers, read with s.
     */
    static final String[] GRAPHICS = {"Grafika", "Grafică", "Graphics", "Grafik", "Grafika", "Grafik", "Gráficos", "Grafica"};
    static final String[] SETTINGS = {"Beállítások", "Setări", "Settings", "Einstellungen", "Ustawienia", "Ayarlar", "Ajustes", "Impostazioni"};
    /**
     * Heading whose options live in HUD_OPTS; the heading and options are separate tables but
     * share the same language index.
     */
    static final String[] HUD_SIZE = {"Felület (HUD) mérete", "Mărimea interfeței (HUD)", "Interface (HUD) size", "Oberflächengröße (HUD)", "Rozmiar interfejsu (HUD)", "Arayüz (HUD) boyutu", "Tamaño de la interfaz (HUD)", "Dimensione interfaccia (HUD)"};
    /**
     * Two-level table: the first index is the language in LANGS order and the second is the
     * option, with three per language in the same order in every row. s only accepts a flat table,
     * so callers index it directly, for example HUD_OPTS[Tr.lang(c)][i].
     */
    static final String[][] HUD_OPTS = {
            {"Nagy", "Közepes", "Kicsi"},
            {"Mare", "Mediu", "Mic"},
            {"Large", "Medium", "Small"},
            {"Groß", "Mittel", "Klein"},
            {"Duży", "Średni", "Mały"},
            {"Büyük", "Orta", "Küçük"},
            {"Grande", "Mediano", "Pequeño"},
            {"Grande", "Medio", "Piccolo"}};
    /**
     * Heading paired with REFRESH_OPTS below.
     */
    static final String[] REFRESH = {"Képfrissítés", "Rată de reîmprospătare", "Refresh rate", "Bildwiederholrate", "Odświeżanie ekranu", "Yenileme hızı", "Frecuencia de refresco", "Frequenza di aggiornamento"};
    /**
     * Same layout as HUD_OPTS: one row of three refresh-rate choices per language, with the
     * choices in matching order across rows.
     */
    static final String[][] REFRESH_OPTS = {
            {"Automatikus", "60 Hz (akku)", "Maximum"},
            {"Automat", "60 Hz (baterie)", "Maxim"},
            {"Automatic", "60 Hz (battery)", "Maximum"},
            {"Automatisch", "60 Hz (Akku)", "Maximum"},
            {"Automatyczne", "60 Hz (bateria)", "Maksimum"},
            {"Otomatik", "60 Hz (pil)", "Maksimum"},
            {"Automática", "60 Hz (batería)", "Máxima"},
            {"Automatica", "60 Hz (batteria)", "Massima"}};
    /**
     * Heading paired with DRAG_OPTS below.
     */
    static final String[] DRAG = {"Egy ujj húzása a pályán", "Glisare cu un deget pe hartă", "One-finger drag on the map", "Ein-Finger-Wischen auf der Karte", "Przeciąganie jednym palcem po mapie", "Haritada tek parmakla sürükleme", "Arrastrar con un dedo en el mapa", "Trascinamento con un dito sulla mappa"};
    /**
     * Same layout, but with two choices per language; an option index of 2 would be out of range
     * here.
     */
    static final String[][] DRAG_OPTS = {
            {"Kamera", "Mozgás"},
            {"Cameră", "Mișcare"},
            {"Camera", "Movement"},
            {"Kamera", "Bewegung"},
            {"Kamera", "Ruch"},
            {"Kamera", "Hareket"},
            {"Cámara", "Movimiento"},
            {"Telecamera", "Movimento"}};

    /**
     * Heading paired with OPACITY_OPTS below.
     */
    static final String[] OPACITY = {"Irányító gombok láthatósága", "Vizibilitatea butoanelor de control", "Control button visibility", "Sichtbarkeit der Steuertasten", "Widoczność przycisków sterowania", "Kontrol düğmelerinin görünürlüğü", "Visibilidad de los botones de control", "Visibilità dei pulsanti di controllo"};
    /**
     * Same layout as HUD_OPTS, with three visibility levels per language in matching order.
     */
    static final String[][] OPACITY_OPTS = {
            {"Halvány", "Közepes", "Erős"},
            {"Slab", "Mediu", "Puternic"},
            {"Faint", "Medium", "Strong"},
            {"Schwach", "Mittel", "Stark"},
            {"Słaba", "Średnia", "Mocna"},
            {"Soluk", "Orta", "Güçlü"},
            {"Tenue", "Media", "Fuerte"},
            {"Tenue", "Media", "Forte"}};
    static final String[] ARRANGE = {"Gombok átrendezése", "Rearanjează butoanele", "Rearrange buttons", "Tasten anordnen", "Rozmieść przyciski", "Düğmeleri düzenle", "Reorganizar botones", "Riorganizza pulsanti"};
    static final String[] DONE    = {"Kész", "Gata", "Done", "Fertig", "Gotowe", "Tamam", "Listo", "Fatto"};

    /**
     * Long explanatory texts with no format specifiers, so s is enough; passing them to f would
     * also work as long as they contain no percent sign.
     */
    static final String[] NOTE_RESTART = {
            "A felület mérete a játék újraindítása után lép életbe; a grafika azonnal.",
            "Mărimea interfeței se aplică după repornirea jocului; grafica imediat.",
            "The interface size takes effect after restarting the game; graphics change immediately.",
            "Die Oberflächengröße gilt nach einem Neustart des Spiels, die Grafik sofort.",
            "Rozmiar interfejsu zadziała po ponownym uruchomieniu gry; grafika od razu.",
            "Arayüz boyutu oyun yeniden başlatıldıktan sonra, grafik ise hemen etkinleşir.",
            "El tamaño de la interfaz se aplica al reiniciar el juego; los gráficos, al instante.",
            "La dimensione dell'interfaccia si applica al riavvio del gioco; la grafica subito."};
    /**
     * Contains no format specifiers; the level names it refers to are the ones gfxNames returns.
     */
    static final String[] NOTE_GFX = {
            "FPS: kisebb felbontás, több FPS. Grafika max / Ultra 4K: a kijelzőnél jóval nagyobb belső felbontás - a legélesebb kép, de sokkal több akku és melegedés; gyengébb telefonon akadhat.",
            "FPS: rezoluție mai mică, mai multe FPS. Grafică max / Ultra 4K: rezoluție internă mult peste cea a ecranului - cea mai clară imagine, dar mult mai multă baterie și încălzire; pe telefoane slabe poate sacada.",
            "FPS: lower resolution, more FPS. Max graphics / Ultra 4K: internal resolution well above the screen's - the sharpest image, but much more battery use and heat; may stutter on weaker phones.",
            "FPS: geringere Auflösung, mehr FPS. Max. Grafik / Ultra 4K: interne Auflösung weit über der des Bildschirms - das schärfste Bild, aber deutlich mehr Akkuverbrauch und Wärme; auf schwächeren Handys kann es ruckeln.",
            "FPS: mniejsza rozdzielczość, więcej FPS. Grafika max / Ultra 4K: wewnętrzna rozdzielczość znacznie wyższa niż ekranu - najostrzejszy obraz, ale dużo większe zużycie baterii i nagrzewanie; na słabszym telefonie może się zacinać.",
            "FPS: daha düşük çözünürlük, daha fazla FPS. Maks. grafik / Ultra 4K: ekrandan çok daha yüksek iç çözünürlük - en net görüntü, ama çok daha fazla pil tüketimi ve ısınma; zayıf telefonlarda takılabilir.",
            "FPS: menor resolución, más FPS. Gráficos máx. / Ultra 4K: resolución interna muy superior a la de la pantalla - la imagen más nítida, pero mucho más consumo de batería y calor; en móviles modestos puede ir a tirones.",
            "FPS: risoluzione più bassa, più FPS. Grafica max / Ultra 4K: risoluzione interna molto superiore a quella dello schermo - l'immagine più nitida, ma molto più consumo di batteria e calore; sui telefoni più deboli può scattare."};

    /**
     * Error-screen texts; plain strings for s.
     */
    static final String[] ERROR    = {"Hiba történt", "A apărut o eroare", "An error occurred", "Ein Fehler ist aufgetreten", "Wystąpił błąd", "Bir hata oluştu", "Se produjo un error", "Si è verificato un errore"};
    static final String[] RETRY    = {"Újra", "Reîncearcă", "Retry", "Erneut", "Ponów", "Tekrar", "Reintentar", "Riprova"};
    static final String[] QUIT     = {"Kilépés", "Ieșire", "Quit", "Beenden", "Wyjdź", "Çıkış", "Salir", "Esci"};
    // Frissítés-képernyő
    static final String[] NEW_VERSION = {"Új verzió: ", "Versiune nouă: ", "New version: ", "Neue Version: ", "Nowa wersja: ", "Yeni sürüm: ", "Nueva versión: ", "Nuova versione: "};
    /**
     * Plain strings; NEW_VERSION above ends in a space because a version text is concatenated
     * after it rather than formatted in.
     */
    static final String[] UPDATE_NOTE = {"Frissítsd az alkalmazást a legújabb javításokkal.", "Actualizează aplicația pentru cele mai noi remedieri.", "Update the app to get the latest fixes.", "Aktualisiere die App für die neuesten Korrekturen.", "Zaktualizuj aplikację, aby mieć najnowsze poprawki.", "En son düzeltmeler için uygulamayı güncelle.", "Actualiza la aplicación para tener las últimas correcciones.", "Aggiorna l'app per avere le ultime correzioni."};
    static final String[] UPDATE     = {"Frissítés", "Actualizare", "Update", "Aktualisieren", "Aktualizuj", "Güncelle", "Actualizar", "Aggiorna"};
    static final String[] NOT_NOW    = {"Most nem", "Nu acum", "Not now", "Nicht jetzt", "Nie teraz", "Şimdi değil", "Ahora no", "Non ora"};
    // Frissítő állapotüzenetek
    static final String[] NO_STORAGE     = {"Nincs elérhető tárhely", "Spațiu de stocare indisponibil", "No storage available", "Kein Speicher verfügbar", "Brak dostępnej pamięci", "Depolama alanı yok", "No hay almacenamiento disponible", "Nessuna memoria disponibile"};
    /**
     * Status texts for the app update flow; only TRUNCATED among them has placeholders.
     */
    static final String[] UPDATE_NO_DL   = {"A frissítés nem tölthető le.", "Actualizarea nu poate fi descărcată.", "The update cannot be downloaded.", "Das Update kann nicht heruntergeladen werden.", "Nie można pobrać aktualizacji.", "Güncelleme indirilemiyor.", "No se puede descargar la actualización.", "Impossibile scaricare l'aggiornamento."};
    static final String[] CONTINUE       = {"Tovább", "Continuă", "Continue", "Weiter", "Dalej", "Devam", "Continuar", "Continua"};
    static final String[] UPDATE_DL      = {"Frissítés letöltése…", "Se descarcă actualizarea…", "Downloading update…", "Update wird heruntergeladen…", "Pobieranie aktualizacji…", "Güncelleme indiriliyor…", "Descargando actualización…", "Download dell'aggiornamento…"};
    /**
     * Two %d placeholders filled through f; %d accepts int or long, so byte counts larger than an
     * int can be passed as long.
     */
    static final String[] TRUNCATED      = {"csonka letöltés: %d/%d bájt", "descărcare incompletă: %d/%d octeți", "incomplete download: %d/%d bytes", "unvollständiger Download: %d/%d Byte", "niepełne pobieranie: %d/%d bajtów", "eksik indirme: %d/%d bayt", "descarga incompleta: %d/%d bytes", "download incompleto: %d/%d byte"};
    static final String[] NOT_APK        = {"a letöltött fájl nem APK", "fișierul descărcat nu este APK", "the downloaded file is not an APK", "die heruntergeladene Datei ist keine APK", "pobrany plik nie jest APK", "indirilen dosya APK değil", "el archivo descargado no es un APK", "il file scaricato non è un APK"};
    static final String[] UPDATE_FAIL    = {"A frissítés letöltése nem sikerült", "Descărcarea actualizării a eșuat", "The update download failed", "Der Download des Updates ist fehlgeschlagen", "Nie udało się pobrać aktualizacji", "Güncelleme indirilemedi", "No se pudo descargar la actualización", "Download dell'aggiornamento non riuscito"};
    static final String[] UPDATE_INSTALL = {"Frissítés telepítése…", "Se instalează actualizarea…", "Installing update…", "Update wird installiert…", "Instalowanie aktualizacji…", "Güncelleme yükleniyor…", "Instalando actualización…", "Installazione dell'aggiornamento…"};
    static final String[] PERMISSION     = {"Engedély kell a telepítéshez", "Este necesară permisiunea de instalare", "Permission needed to install", "Für die Installation ist eine Berechtigung nötig", "Instalacja wymaga zgody", "Yükleme için izin gerekli", "Se necesita permiso para instalar", "Serve un'autorizzazione per installare"};
    /**
     * Plain help text shown with s; it refers to buttons labelled by SETTINGS and INSTALL in the
     * same language.
     */
    static final String[] PERMISSION_TXT = {"A telefon egyszer megkérdezi, engedjük-e a DFMT2-nek az alkalmazások telepítését. Nyomd meg a Beállítások gombot, kapcsold be, majd gyere vissza és nyomd meg a Telepítés gombot.",
            "Telefonul va întreba o singură dată dacă DFMT2 poate instala aplicații. Apasă Setări, activează opțiunea, apoi revino și apasă Instalare.",
            "Your phone will ask once whether DFMT2 may install apps. Tap Settings, turn it on, then come back and tap Install.",
            "Dein Handy fragt einmal, ob DFMT2 Apps installieren darf. Tippe auf Einstellungen, aktiviere es, komm zurück und tippe auf Installieren.",
            "Telefon jednorazowo zapyta, czy DFMT2 może instalować aplikacje. Naciśnij Ustawienia, włącz to, a potem wróć i naciśnij Zainstaluj.",
            "Telefon bir kez DFMT2'nin uygulama yüklemesine izin verilip verilmeyeceğini soracak. Ayarlar'a dokun, izni aç, sonra geri dönüp Yükle'ye dokun.",
            "El teléfono preguntará una vez si DFMT2 puede instalar aplicaciones. Pulsa Ajustes, actívalo y luego vuelve y pulsa Instalar.",
            "Il telefono chiederà una volta se DFMT2 può installare app. Tocca Impostazioni, attivalo, poi torna indietro e tocca Installa."};
    static final String[] INSTALL        = {"Telepítés", "Instalare", "Install", "Installieren", "Zainstaluj", "Yükle", "Instalar", "Installa"};
    static final String[] TO_GAME        = {"Tovább a játékra", "Continuă la joc", "Continue to game", "Weiter zum Spiel", "Przejdź do gry", "Oyuna devam", "Ir al juego", "Vai al gioco"};
    static final String[] NO_INSTALLER   = {"A telepítő nem indult el", "Programul de instalare nu a pornit", "The installer did not start", "Das Installationsprogramm ist nicht gestartet", "Instalator się nie uruchomił", "Yükleyici başlamadı", "El instalador no se inició", "Il programma di installazione non si è avviato"};
    // Játékadat-kezelés
    static final String[] DEV_DATA        = {"Fejlesztői adat", "Date de dezvoltare", "Developer data", "Entwicklerdaten", "Dane deweloperskie", "Geliştirici verisi", "Datos de desarrollo", "Dati di sviluppo"};
    /**
     * Texts for the game-data download screens; plain unless a specifier appears in the entry.
     */
    static final String[] NO_EXT_STORAGE  = {"A külső tároló nem érhető el.", "Stocarea externă nu este disponibilă.", "External storage is not available.", "Der externe Speicher ist nicht verfügbar.", "Pamięć zewnętrzna jest niedostępna.", "Harici depolama kullanılamıyor.", "El almacenamiento externo no está disponible.", "La memoria esterna non è disponibile."};
    static final String[] CHECKING        = {"Frissítések keresése…", "Se caută actualizări…", "Checking for updates…", "Suche nach Updates…", "Wyszukiwanie aktualizacji…", "Güncellemeler aranıyor…", "Buscando actualizaciones…", "Ricerca aggiornamenti…"};
    static final String[] NO_SERVER       = {"A szerver nem érhető el", "Serverul nu este disponibil", "The server is unreachable", "Der Server ist nicht erreichbar", "Serwer jest niedostępny", "Sunucuya ulaşılamıyor", "No se puede acceder al servidor", "Il server non è raggiungibile"};
    static final String[] CAN_START       = {"Indíthatod a meglévő adatokkal.", "Poți porni cu datele existente.", "You can start with the existing data.", "Du kannst mit den vorhandenen Daten starten.", "Możesz uruchomić grę z istniejącymi danymi.", "Mevcut verilerle başlatabilirsin.", "Puedes iniciar con los datos existentes.", "Puoi avviare con i dati esistenti."};
    static final String[] START           = {"Indítás", "Pornește", "Start", "Starten", "Uruchom", "Başlat", "Iniciar", "Avvia"};
    static final String[] FIRST_NET       = {"Az első indításhoz internet kell.", "Prima pornire necesită internet.", "The first start needs internet.", "Für den ersten Start ist Internet nötig.", "Pierwsze uruchomienie wymaga internetu.", "İlk başlatma için internet gerekli.", "El primer inicio necesita internet.", "Il primo avvio richiede internet."};
    static final String[] CHECK_FILES     = {"Fájlok ellenőrzése…", "Se verifică fișierele…", "Checking files…", "Dateien werden geprüft…", "Sprawdzanie plików…", "Dosyalar kontrol ediliyor…", "Comprobando archivos…", "Verifica dei file…"};
    static final String[] NO_SPACE        = {"Nincs elég szabad hely", "Spațiu liber insuficient", "Not enough free space", "Nicht genug freier Speicher", "Za mało wolnego miejsca", "Yeterli boş alan yok", "No hay suficiente espacio libre", "Spazio libero insufficiente"};
    /**
     * Both placeholders are %s, so the two sizes are passed already formatted as strings.
     */
    static final String[] NEED_FREE       = {"Szükséges: %s, szabad: %s", "Necesar: %s, liber: %s", "Required: %s, free: %s", "Benötigt: %s, frei: %s", "Wymagane: %s, wolne: %s", "Gerekli: %s, boş: %s", "Necesario: %s, libre: %s", "Necessario: %s, libero: %s"};
    static final String[] DL_BROKEN       = {"A letöltés megszakadt", "Descărcarea s-a întrerupt", "The download was interrupted", "Der Download wurde unterbrochen", "Pobieranie zostało przerwane", "İndirme kesildi", "La descarga se interrumpió", "Il download si è interrotto"};
    static final String[] RESUME_TXT      = {"Az újraindítás folytatja, ahol abbamaradt.", "Repornirea continuă de unde a rămas.", "Restarting continues where it stopped.", "Ein Neustart setzt dort fort, wo es aufgehört hat.", "Ponowne uruchomienie wznowi od miejsca przerwania.", "Yeniden başlatınca kaldığı yerden devam eder.", "Al reiniciar continúa donde se quedó.", "Riavviando riprende da dove si era fermato."};
    static final String[] RESUME          = {"Folytatás", "Continuă", "Resume", "Fortsetzen", "Wznów", "Devam et", "Reanudar", "Riprendi"};
    static final String[] MOBILE_DATA     = {"Mobilinternetet használsz", "Folosești date mobile", "You are on mobile data", "Du nutzt mobile Daten", "Korzystasz z danych komórkowych", "Mobil veri kullanıyorsun", "Estás usando datos móviles", "Stai usando i dati mobili"};
    /**
     * One %s placeholder, filled through f with a size string.
     */
    static final String[] DL_SIZE         = {"A letöltés mérete %s. Wi-Fi ajánlott.", "Dimensiunea descărcării: %s. Se recomandă Wi-Fi.", "Download size: %s. Wi-Fi recommended.", "Downloadgröße: %s. WLAN empfohlen.", "Rozmiar pobierania: %s. Zalecane Wi-Fi.", "İndirme boyutu: %s. Wi-Fi önerilir.", "Tamaño de la descarga: %s. Se recomienda Wi-Fi.", "Dimensione del download: %s. Consigliato il Wi-Fi."};
    static final String[] DL_NOW          = {"Letöltés most", "Descarcă acum", "Download now", "Jetzt herunterladen", "Pobierz teraz", "Şimdi indir", "Descargar ahora", "Scarica ora"};
    /**
     * Begins with a spaced dash and has one %s, so it is a suffix appended to another status line
     * rather than a complete message.
     */
    static final String[] REMAINING       = {" – hátra ~%s", " – rămas ~%s", " – ~%s left", " – noch ~%s", " – zostało ~%s", " – kalan ~%s", " – faltan ~%s", " – mancano ~%s"};
    /**
     * Two integers in slash order; for example f(c, DOWNLOADING, 3, 10) gives "Downloading (3/10)"
     * when the language is English.
     */
    static final String[] DOWNLOADING     = {"Letöltés (%d/%d)", "Descărcare (%d/%d)", "Downloading (%d/%d)", "Download (%d/%d)", "Pobieranie (%d/%d)", "İndiriliyor (%d/%d)", "Descargando (%d/%d)", "Download (%d/%d)"};
    static final String[] CONN_ERR        = {"Kapcsolati hiba, újrapróbálás…", "Eroare de conexiune, se reîncearcă…", "Connection error, retrying…", "Verbindungsfehler, neuer Versuch…", "Błąd połączenia, ponawianie…", "Bağlantı hatası, yeniden deneniyor…", "Error de conexión, reintentando…", "Errore di connessione, nuovo tentativo…"};
    static final String[] NEW_CLIENT      = {"Újabb kliens jelent meg", "A apărut un client mai nou", "A newer client is available", "Ein neuerer Client ist erschienen", "Pojawił się nowszy klient", "Daha yeni bir istemci çıktı", "Hay un cliente más nuevo", "È uscito un client più recente"};
    static final String[] NEW_CLIENT_TXT  = {"A szerveren lévő játék frissebb, mint amihez ez az APK készült.\nHa hibát tapasztalsz, töltsd le az új APK-t a weboldalról.", "Jocul de pe server este mai nou decât cel pentru care a fost făcut acest APK.\nDacă întâmpini erori, descarcă noul APK de pe site.", "The game on the server is newer than this APK was built for.\nIf you notice problems, download the new APK from the website.", "Das Spiel auf dem Server ist neuer als die Version, für die diese APK gebaut wurde.\nWenn Fehler auftreten, lade die neue APK von der Webseite herunter.", "Gra na serwerze jest nowsza niż ta, dla której zbudowano ten APK.\nJeśli wystąpią błędy, pobierz nowy APK ze strony.", "Sunucudaki oyun, bu APK'nın hazırlandığı sürümden daha yeni.\nHata görürsen yeni APK'yı web sitesinden indir.", "El juego del servidor es más nuevo que aquel para el que se hizo este APK.\nSi notas errores, descarga el nuevo APK desde la web.", "Il gioco sul server è più recente di quello per cui è stato creato questo APK.\nSe noti errori, scarica il nuovo APK dal sito."};
    static final String[] TEST_DONE       = {"Próba kész", "Test gata", "Test done", "Test fertig", "Test gotowy", "Test tamam", "Prueba lista", "Prova completata"};
    /**
     * One integer count; f(c, FILES_OK, 12) in English gives "12 files up to date".
     */
    static final String[] FILES_OK        = {"%d fájl naprakész", "%d fișiere actualizate", "%d files up to date", "%d Dateien aktuell", "%d plików aktualnych", "%d dosya güncel", "%d archivos actualizados", "%d file aggiornati"};
    static final String[] ALL_OK          = {"Minden naprakész", "Totul este actualizat", "Everything is up to date", "Alles ist aktuell", "Wszystko aktualne", "Her şey güncel", "Todo está actualizado", "Tutto aggiornato"};
    static final String[] STARTING        = {"Indítás…", "Pornire…", "Starting…", "Wird gestartet…", "Uruchamianie…", "Başlatılıyor…", "Iniciando…", "Avvio…"};
    // idő-formázás
    static final String[] DUR_HM = {"%d ó %d p", "%d h %d min", "%d h %d min", "%d Std. %d Min.", "%d godz. %d min", "%d sa %d dk", "%d h %d min", "%d h %d min"};
    /**
     * DUR_HM takes two integers shown as hours and minutes, this table minutes and seconds, and
     * DUR_S seconds alone. This class only formats, so choosing the pattern and splitting a total
     * belong to the caller; f(c, DUR_MS, 2, 5) in Hungarian gives "2 p 5 mp".
     */
    static final String[] DUR_MS = {"%d p %d mp", "%d min %d s", "%d min %d s", "%d Min. %d s", "%d min %d s", "%d dk %d sn", "%d min %d s", "%d min %d s"};
    static final String[] DUR_S  = {"%d mp", "%d s", "%d s", "%d s", "%d s", "%d sn", "%d s", "%d s"};

    // ------- Loginlap mezői -------
    static final String[] NEXT       = {"Következő", "Următorul", "Next", "Weiter", "Dalej", "Sonraki", "Siguiente", "Avanti"};
    /**
     * Login page field labels; plain strings for s.
     */
    static final String[] F_ID       = {"Azonosító", "ID cont", "Account ID", "Konto-ID", "Login", "Hesap ID", "ID de cuenta", "ID account"};
    static final String[] F_PASSWORD = {"Jelszó", "Parolă", "Password", "Passwort", "Hasło", "Şifre", "Contraseña", "Password"};
    static final String[] F_CHARNAME = {"Karakternév", "Nume personaj", "Character name", "Charaktername", "Nazwa postaci", "Karakter adı", "Nombre del personaje", "Nome personaggio"};
    static final String[] F_NUMBER   = {"Szám", "Număr", "Number", "Zahl", "Liczba", "Sayı", "Número", "Numero"};
    static final String[] F_MESSAGE  = {"Üzenet", "Mesaj", "Message", "Nachricht", "Wiadomość", "Mesaj", "Mensaje", "Messaggio"};
    static final String[] F_TEXT     = {"Szöveg", "Text", "Text", "Text", "Tekst", "Metin", "Texto", "Testo"};

    /** A grafikai szintek menücímkéi az aktuális nyelven. */
    static String[] gfxNames(Context c) {
        // The table is built anew on every call, so the returned row is a fresh array that a
        // caller may modify without affecting later calls. Every row has four labels in the same
        // level order, and the first and last are identical in all languages.
        String[][] t = {
                {"FPS", "Normál",  "Grafika max", "Ultra 4K"},
                {"FPS", "Normal",  "Grafică max", "Ultra 4K"},
                {"FPS", "Normal",  "Max graphics", "Ultra 4K"},
                {"FPS", "Normal",  "Max. Grafik", "Ultra 4K"},
                {"FPS", "Normalna", "Grafika max", "Ultra 4K"},
                {"FPS", "Normal",  "Maks. grafik", "Ultra 4K"},
                {"FPS", "Normal",  "Gráficos máx.", "Ultra 4K"},
                {"FPS", "Normale", "Grafica max", "Ultra 4K"}};
        // Uses the same cached index as s, so the labels follow a registry language change within
        // the three-second window.
        return t[lang(c)];
    }

    /**
     * Formats the current language's pattern with the given arguments. Example: f(c, DL_SIZE, "120
     * MB") in German gives "Downloadgröße: 120 MB. WLAN empfohlen.".
     */
    static String f(Context c, String[] tab, Object... args) {
        // Locale.ROOT keeps ASCII digits and a point decimal separator whatever the device locale
        // is. Too few arguments throw MissingFormatArgumentException, while surplus arguments are
        // ignored.
        return String.format(Locale.ROOT, s(c, tab), args);
    }
}
