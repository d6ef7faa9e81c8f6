#include <gtest/gtest.h>

extern "C" {
#include "calc.h"
}

TEST(CalcTest, Add)
{
	EXPECT_EQ(5, add(2, 3));
}

TEST(CalcTest, WrongSum)
{
	EXPECT_EQ(6, add(2, 3));
}

TEST(CalcTest, DISABLED_Divide)
{
	EXPECT_EQ(2, divide(4, 2));
}

class CalcFixture : public ::testing::Test {
protected:
	int base = 10;
};

TEST_F(CalcFixture, AddToBase)
{
	EXPECT_EQ(12, add(base, 2));
}

class ParamCalc : public ::testing::TestWithParam<int> {
};

TEST_P(ParamCalc, AddZero)
{
	EXPECT_EQ(GetParam(), add(GetParam(), 0));
}

INSTANTIATE_TEST_CASE_P(Small, ParamCalc, ::testing::Values(1, 2));

template <typename T>
class TypedCalc : public ::testing::Test {
};

typedef ::testing::Types<int, long> CalcTypes;
TYPED_TEST_CASE(TypedCalc, CalcTypes);

TYPED_TEST(TypedCalc, Divide)
{
	EXPECT_EQ(2, divide((TypeParam) 4, (TypeParam) 2));
}

template <typename T>
class TypedPCalc : public ::testing::Test {
};

TYPED_TEST_CASE_P(TypedPCalc);

TYPED_TEST_P(TypedPCalc, Commutes)
{
	EXPECT_EQ(add(1, 2), add(2, 1));
}

REGISTER_TYPED_TEST_CASE_P(TypedPCalc, Commutes);
INSTANTIATE_TYPED_TEST_CASE_P(Ints, TypedPCalc, CalcTypes);
