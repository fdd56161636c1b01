CREATE TABLE IF NOT EXISTS `Account` (
    `Id` VARCHAR NOT NULL,
    `FirstName` VARCHAR NOT NULL,
    `MiddleName` VARCHAR,
    `LastName` VARCHAR NOT NULL,
    `Email` VARCHAR NOT NULL,
    `PreferredName` VARCHAR NOT NULL,
    `PhoneNumber` VARCHAR,
    `StreetAddress` VARCHAR,
    `City` VARCHAR,
    `State` VARCHAR,
    `Zip` VARCHAR,
    `Roles` VARCHAR,
    `Photo` VARCHAR,
    `VoiceRecordingUrl` VARCHAR,
    `Token` VARCHAR NOT NULL,
    PRIMARY KEY (`Id`)
);

CREATE TABLE IF NOT EXISTS `AttendanceLog` (
    `Id` VARCHAR NOT NULL,
    `Session` VARCHAR NOT NULL,
    `UserId` VARCHAR,
    `Date` BIGINT NOT NULL,
    `Status` VARCHAR,
    `Notes` VARCHAR,
    `Uploaded` SMALLINT,
    PRIMARY KEY (`Id`)
);

CREATE TABLE IF NOT EXISTS `Classroom` (
    `Id` VARCHAR NOT NULL,
    `Name` VARCHAR NOT NULL,
    PRIMARY KEY (`Id`)
);

CREATE TABLE IF NOT EXISTS `Clazz` (
    `Id` VARCHAR NOT NULL,
    `Code` VARCHAR NOT NULL,
    `Name` VARCHAR NOT NULL,
    PRIMARY KEY (`Id`)
);

CREATE TABLE IF NOT EXISTS `Enrollment` (
    `Id` VARCHAR NOT NULL,
    `Clazz` VARCHAR NOT NULL,
    `UserId` VARCHAR NOT NULL,
    `DroppedOn` BIGINT,
    PRIMARY KEY (`Id`)
);

CREATE TABLE IF NOT EXISTS `Semester` (
    `Id` VARCHAR NOT NULL,
    `Name` VARCHAR NOT NULL,
    `Start` BIGINT NOT NULL,
    `End` BIGINT NOT NULL,
    PRIMARY KEY (`Id`)
);

CREATE TABLE IF NOT EXISTS `Session` (
    `Id` VARCHAR NOT NULL,
    `ClassId` VARCHAR NOT NULL,
    `ClassroomId` VARCHAR NOT NULL,
    `StartTime` BIGINT NOT NULL,
    `EndTime` BIGINT NOT NULL,
    PRIMARY KEY (`Id`)
);

CREATE TABLE IF NOT EXISTS `User` (
    `Id` VARCHAR NOT NULL,
    `CustomId` VARCHAR,
    `CardNumber` VARCHAR,
    `FirstName` VARCHAR,
    `MiddleName` VARCHAR,
    `LastName` VARCHAR,
    `FullName` VARCHAR,
    `Email` VARCHAR,
    `PhotoUrl` VARCHAR,
    `Photo` BLOB,
    PRIMARY KEY (`Id`)
);

CREATE TABLE IF NOT EXISTS `Swipe` (
    `Id` VARCHAR NOT NULL,
    `Classroom` VARCHAR NOT NULL,
    `Session` VARCHAR,
    `UserId` VARCHAR,
    `CardNumber` VARCHAR,
    `Type` INTEGER NOT NULL,
    `Time` BIGINT,
    `Uploaded` SMALLINT,
    `Metadata` VARCHAR,
    PRIMARY KEY (`Id`)
)
