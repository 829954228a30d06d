CREATE TABLE IF NOT EXISTS [TFavorites] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [phrasebook], [phrase], [category], [use_count], [date], [data]);
CREATE TABLE IF NOT EXISTS [TRecentPhrases] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [phrasebook] INTEGER NOT NULL, [category] INTEGER NOT NULL, [phrase] INTEGER NOT NULL);
CREATE UNIQUE INDEX IF NOT EXISTS [IX_TRecentPhrases_Phrasebook] ON [TRecentPhrases] ([phrasebook] ASC, [category] ASC, [phrase] ASC);
