-- The stand-in server's data set (stubs/server/java/com/belnoro/stubserver/StubServer.java runs it
-- into SQLite): the media rows of srv/query.php and srv/querylike.php, and the users of srv/userr.php.
-- A row's file is www/sets/audio/<real_file_name> (tones) or www/sets/image/ and
-- www/sets/image/thumb/<real_file_name> (wallpapers); categories are those of www/sets/cat_a.json and
-- www/sets/cat_i.json, length is in milliseconds, user is the uploader's id (e-mail). Text compares
-- without case, as on the app's server (srv/query.php?wheref=media_type&wheres=A lists media_type 'a').
CREATE TABLE media (
    id INTEGER PRIMARY KEY,
    real_file_name TEXT COLLATE NOCASE NOT NULL,
    file_name TEXT COLLATE NOCASE NOT NULL,
    media_type TEXT COLLATE NOCASE NOT NULL,
    category TEXT COLLATE NOCASE NOT NULL,
    tags TEXT COLLATE NOCASE DEFAULT '',
    date_c TEXT COLLATE NOCASE NOT NULL,
    length INTEGER DEFAULT 0,
    size INTEGER DEFAULT 0,
    isadult TEXT COLLATE NOCASE DEFAULT 'n',
    user TEXT COLLATE NOCASE DEFAULT '',
    artist TEXT COLLATE NOCASE DEFAULT '',
    artist_portfolio TEXT COLLATE NOCASE DEFAULT '',
    licence TEXT COLLATE NOCASE DEFAULT '',
    licence_url TEXT COLLATE NOCASE DEFAULT '',
    our_choice TEXT COLLATE NOCASE DEFAULT 'n',
    liked INTEGER DEFAULT 0,
    disliked INTEGER DEFAULT 0,
    viewed INTEGER DEFAULT 0,
    set_ringtone INTEGER DEFAULT 0,
    set_sms INTEGER DEFAULT 0,
    set_alarm INTEGER DEFAULT 0
);

INSERT INTO media (real_file_name, file_name, media_type, category, tags, date_c, length, size, user, artist,
        artist_portfolio, licence, licence_url, our_choice, liked, disliked, viewed) VALUES
    ('morning-bells.wav', 'Morning Bells', 'a', '1', 'bells,morning', '2024-01-05 09:00:00', 1000, 16044, '', 'Ivo Lark', 'https://ivo.example/', 'CC BY 4.0', 'https://creativecommons.org/licenses/by/4.0/', 'y', 42, 2, 310),
    ('old-phone.wav', 'Old Phone', 'a', '1', 'phone,retro', '2024-02-11 10:30:00', 1000, 16044, 'ana@example.com', 'Ana Petrov', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'n', 35, 4, 280),
    ('harp-rise.wav', 'Harp Rise', 'a', '1', 'harp,calm', '2024-03-02 18:15:00', 1000, 16044, '', 'Ivo Lark', 'https://ivo.example/', 'CC BY 4.0', 'https://creativecommons.org/licenses/by/4.0/', 'n', 12, 1, 95),
    ('duck-laugh.wav', 'Duck Laugh', 'a', '2', 'funny,duck', '2024-03-20 12:00:00', 1000, 16044, '', 'Mo Reed', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'y', 27, 6, 240),
    ('boing.wav', 'Boing', 'a', '2', 'funny,spring', '2024-04-01 08:45:00', 1000, 16044, 'ana@example.com', 'Ana Petrov', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'n', 8, 3, 60),
    ('rain-drops.wav', 'Rain Drops', 'a', '3', 'rain,nature', '2024-04-18 21:10:00', 1000, 16044, '', 'Mo Reed', '', 'CC BY 4.0', 'https://creativecommons.org/licenses/by/4.0/', 'n', 19, 0, 150),
    ('bird-song.wav', 'Bird Song', 'a', '3', 'birds,nature', '2024-05-07 06:30:00', 1000, 16044, '', 'Ivo Lark', 'https://ivo.example/', 'CC BY 4.0', 'https://creativecommons.org/licenses/by/4.0/', 'y', 31, 1, 260),
    ('synth-pulse.wav', 'Synth Pulse', 'a', '4', 'synth,electronic', '2024-05-25 23:00:00', 1000, 16044, 'ben@example.com', 'Ben Stone', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'n', 15, 5, 120),
    ('bass-drop.wav', 'Bass Drop', 'a', '4', 'bass,electronic', '2024-06-09 17:20:00', 1000, 16044, '', 'Mo Reed', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'n', 22, 7, 180),
    ('8c5b75dfe48820496289f20d3a7ec596.mp3', 'Soft Marimba', 'a', '25', 'marimba,soft', '2024-06-30 11:00:00', 1000, 16044, '', 'Ivo Lark', 'https://ivo.example/', 'CC BY 4.0', 'https://creativecommons.org/licenses/by/4.0/', 'n', 24, 2, 200),
    ('marimba-gold.wav', 'Marimba Gold', 'pa', '25', 'marimba,premium', '2024-07-14 14:00:00', 1000, 16044, '', 'Ivo Lark', 'https://ivo.example/', 'Standard', 'https://ivo.example/licence', 'n', 38, 1, 330),
    ('marimba-dream.wav', 'Marimba Dream', 'pa', '25', 'marimba,premium', '2024-08-03 09:40:00', 1000, 16044, '', 'Ivo Lark', 'https://ivo.example/', 'Standard', 'https://ivo.example/licence', 'n', 29, 0, 210),
    ('marimba-bells.wav', 'Marimba Bells', 'pa', '25', 'marimba,bells,premium', '2024-08-21 19:05:00', 1000, 16044, '', 'Ivo Lark', 'https://ivo.example/', 'Standard', 'https://ivo.example/licence', 'y', 45, 2, 350),
    ('concert-bells.wav', 'Concert Bells', 'pa', '1', 'bells,premium', '2024-09-10 16:25:00', 1000, 16044, '', 'Mo Reed', '', 'Standard', 'https://ivo.example/licence', 'n', 17, 1, 110),
    ('forest-calm.wav', 'Forest Calm', 'pa', '3', 'forest,calm,premium', '2024-09-28 07:50:00', 1000, 16044, '', 'Mo Reed', '', 'Standard', 'https://ivo.example/licence', 'n', 11, 0, 90),
    ('green-hills.png', 'Green Hills', 'i', '31', 'hills,green', '2024-01-15 10:00:00', 0, 269, '', 'Lea Moss', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'y', 33, 1, 270),
    ('blue-lake.png', 'Blue Lake', 'i', '31', 'lake,blue', '2024-03-11 13:30:00', 0, 270, '', 'Lea Moss', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'n', 21, 2, 160),
    ('night-city.png', 'Night City', 'i', '32', 'city,night', '2024-04-22 22:00:00', 0, 269, 'ana@example.com', 'Ana Petrov', '', 'CC BY 4.0', 'https://creativecommons.org/licenses/by/4.0/', 'n', 26, 3, 230),
    ('bell-tower.png', 'Bell Tower', 'i', '32', 'bells,tower,city', '2024-06-02 15:45:00', 0, 270, '', 'Lea Moss', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'y', 14, 0, 140),
    ('orange-waves.png', 'Orange Waves', 'i', '33', 'waves,orange', '2024-07-19 11:20:00', 0, 270, '', 'Kai Dunn', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'n', 18, 1, 170),
    ('purple-grid.png', 'Purple Grid', 'i', '33', 'grid,purple', '2024-08-08 20:35:00', 0, 270, 'ben@example.com', 'Ben Stone', '', 'CC0', 'https://creativecommons.org/publicdomain/zero/1.0/', 'n', 9, 2, 80),
    ('red-fox.png', 'Red Fox', 'i', '34', 'fox,animals', '2024-09-16 08:10:00', 0, 270, '', 'Kai Dunn', '', 'CC BY 4.0', 'https://creativecommons.org/licenses/by/4.0/', 'n', 29, 1, 250),
    ('sleeping-cat.png', 'Sleeping Cat', 'i', '34', 'cat,animals', '2024-10-01 18:00:00', 0, 265, '', 'Kai Dunn', '', 'CC BY 4.0', 'https://creativecommons.org/licenses/by/4.0/', 'y', 40, 0, 320);

CREATE TABLE users (
    id TEXT COLLATE NOCASE PRIMARY KEY,
    name TEXT COLLATE NOCASE DEFAULT '',
    surname TEXT COLLATE NOCASE DEFAULT '',
    nickname TEXT COLLATE NOCASE DEFAULT '',
    image TEXT COLLATE NOCASE DEFAULT ''
);

INSERT INTO users (id, name, surname, nickname, image) VALUES
    ('ana@example.com', 'Ana', 'Petrov', 'anap', 'ana.png'),
    ('ben@example.com', 'Ben', 'Stone', 'bens', 'ben.png'),
    ('cora@example.com', 'Cora', 'Lind', 'cora', 'cora.png');
