-- Schema of the game's database, run once on the first start by CopyTablesFromAssets.
-- Enigmas, characters, clues and secondary names come from the downloaded category file.
CREATE TABLE ENIGMES (
	id_enigme INTEGER PRIMARY KEY,
	niveau_difficulte_enigme INTEGER NOT NULL,
	id_perso INTEGER NOT NULL,
	id_categorie TEXT,
	deja_joue INTEGER NOT NULL DEFAULT 0
);

-- Secondary names have no id_perso: they are only offered as suggestions.
CREATE TABLE PERSONNAGES (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	id_perso INTEGER UNIQUE,
	nom_perso TEXT NOT NULL,
	description_perso TEXT,
	niveau_difficulte_perso INTEGER
);

CREATE TABLE INDICES (
	id_enigme INTEGER PRIMARY KEY,
	qu1 TEXT,
	ac1 TEXT,
	qu2 TEXT,
	ac2 TEXT,
	qu3 TEXT,
	ac3 TEXT,
	qu4 TEXT,
	ac4 TEXT,
	qu5 TEXT,
	ac5 TEXT,
	qu6 TEXT,
	ac6 TEXT,
	qu7 TEXT,
	ac7 TEXT,
	qu8 TEXT,
	ac8 TEXT,
	qu9 TEXT,
	ac9 TEXT,
	qu10 TEXT,
	ac10 TEXT,
	qu11 TEXT,
	ac11 TEXT,
	qu12 TEXT,
	ac12 TEXT,
	qu13 TEXT,
	ac13 TEXT,
	qu14 TEXT,
	ac14 TEXT,
	qu15 TEXT,
	ac15 TEXT,
	qu16 TEXT,
	ac16 TEXT,
	qu17 TEXT,
	ac17 TEXT,
	qu18 TEXT,
	ac18 TEXT,
	qu19 TEXT,
	ac19 TEXT,
	qu20 TEXT,
	ac20 TEXT
);

CREATE TABLE SECONDAIRES (
	id_enigme INTEGER PRIMARY KEY,
	sp1 TEXT,
	sp2 TEXT,
	sp3 TEXT
);

-- Arcade wins, replayed as duels: the score to beat and the clue at which each joker was opened.
CREATE TABLE DUELS (
	id_enigme INTEGER PRIMARY KEY,
	score_perso INTEGER NOT NULL,
	indice_joker_lettre INTEGER,
	indice_joker_image INTEGER,
	indice_joker_carre INTEGER
);

CREATE TABLE JOKERS (
	credit_joker_image INTEGER NOT NULL,
	credit_joker_lettre INTEGER NOT NULL,
	credit_joker_carre INTEGER NOT NULL
);

INSERT INTO JOKERS (credit_joker_image, credit_joker_lettre, credit_joker_carre) VALUES (5, 5, 5);

-- Splash-screen ads; dates are written yyyy-MM-dd, and photo is 1 once the picture is stored.
CREATE TABLE SPLASHSCREENS (
	id_splashscreen INTEGER PRIMARY KEY,
	url TEXT,
	date_debut TEXT,
	date_fin TEXT,
	photo INTEGER NOT NULL DEFAULT 0
);
