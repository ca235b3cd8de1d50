CREATE TABLE Containers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, taskId LONG NOT NULL,
name TEXT, seqNo LONG, weight LONG, length LONG, width LONG, height LONG, notes TEXT,
uomDimension INT, uomWeight INT );
CREATE TABLE ContainerItems (id LONG NOT NULL, lineitemId LONG NOT NULL, taskId LONG NOT NULL,
docNum TEXT NOT NULL, quantityInContainer REAL);
