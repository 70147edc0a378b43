-- Sample glossary in readable form: the stand-in file server serves the SQLite file made from it
-- (Host.makeSampleDatabase runs one statement a line). Cross-references link as link://entry/<ID>.
CREATE TABLE Entries (ID INTEGER PRIMARY KEY, Title TEXT NOT NULL, Summary TEXT, Content TEXT);
INSERT INTO Entries VALUES (1, 'Abschreibung', 'Wertminderung eines Anlageguts über seine Nutzungsdauer.', '<p>Die Abschreibung verteilt die Anschaffungskosten auf die Jahre der Nutzung. Jede Abschreibung ist eine <a href="link://entry/4">Buchung</a>.</p>');
INSERT INTO Entries VALUES (2, 'Äquivalenzprinzip', 'Leistung und Gegenleistung entsprechen einander.', '<p>Nach dem Äquivalenzprinzip richtet sich der Beitrag nach dem Nutzen.</p>');
INSERT INTO Entries VALUES (3, 'Bilanz', 'Gegenüberstellung von Vermögen und Kapital zu einem Stichtag.', '<p>Mehr dazu beim <a href="http://www.bundesanzeiger.example/bilanz">Bundesanzeiger</a>, sicher unter <a href="https://www.bundesanzeiger.example/">https</a>. Siehe auch <a href="link://entry/6">Kapital</a>.</p>');
INSERT INTO Entries VALUES (4, 'Buchung', 'Erfassung eines Geschäftsvorfalls auf Konten.', '<p>Jede Buchung berührt mindestens zwei Konten, siehe <a href="link://entry/3">Bilanz</a>.</p>');
INSERT INTO Entries VALUES (5, 'Dividende', 'Gewinnanteil je Aktie.', '<p>Fragen zur Dividende an <a href="mailto:info@galtelor.example">info@galtelor.example</a>.</p>');
INSERT INTO Entries VALUES (6, 'Kapital', 'Mittel, die einem Unternehmen zur Verfügung stehen.', '<p>Man unterscheidet Eigen- und Fremdkapital.</p>');
INSERT INTO Entries VALUES (7, 'Kredit', 'Überlassung von Geld auf Zeit.', '<p>Für einen Kredit zahlt man Zinsen.</p>');
INSERT INTO Entries VALUES (8, 'Liquidität', 'Fähigkeit, Zahlungen fristgerecht zu leisten.', '<p>Liquidität ist nicht dasselbe wie Gewinn.</p>');
INSERT INTO Entries VALUES (9, 'Rendite', 'Ertrag einer Anlage im Verhältnis zum Einsatz.', '<p>Die Rendite wird meist in Prozent pro Jahr angegeben.</p>');
INSERT INTO Entries VALUES (10, 'Überweisung', 'Bargeldlose Zahlung von Konto zu Konto.', '<p>Eine Überweisung ist eine <a href="link://entry/4">Buchung</a> zwischen zwei Banken.</p>');
INSERT INTO Entries VALUES (11, 'Umsatz', 'Summe der Erlöse in einem Zeitraum.', '<p>Der Umsatz ist nicht der Gewinn.</p>');
INSERT INTO Entries VALUES (12, 'Zins', 'Preis für überlassenes Kapital.', '<p>Der Zins wird meist als Prozentsatz angegeben.</p>');
